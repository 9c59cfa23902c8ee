/*
 * Tests two helpers from the common module. One drives NetworkMonitorViewModel with hosts that do
 * and do not answer ping and checks the status code each pair gives. The other checks RxViewKt's
 * click throttling and combo detection on a TestScheduler that stands in for the computation
 * scheduler. The @After reset keeps that scheduler swap from leaking into other tests.
 */
package com.baidu.hmi.common;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.baidu.hmi.common.base.viewstate.ViewState;
import com.baidu.hmi.common.ext.reactivex.RxViewKt;
import com.baidu.hmi.common.networkmonitor.NetworkMonitorViewModel;
import com.baidu.hmi.common.networkmonitor.NetworkStatus;
import com.blankj.utilcode.util.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class HmiCommonTest {

    /** Answers ping on this machine. */
    private static final String UP = "127.0.0.1";
    /** A reserved name that never resolves, so its ping fails. */
    private static final String DOWN = "nohost.invalid";

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Stores the two hosts and starts the monitor, then waits up to 60 s for the first state that
     * carries data. It stops the monitor and returns the status code.
     */
    private int status(String internal, String external) {
        // The true flag writes each host with commit before the model is built.
        SPUtils.getInstance().put(NetworkMonitorViewModel.KEY_INTERNAL_HOST, internal, true);
        SPUtils.getInstance().put(NetworkMonitorViewModel.KEY_EXTERNAL_HOST, external, true);
        NetworkMonitorViewModel model = new NetworkMonitorViewModel();
        model.startMonitor();
        ViewState<NetworkStatus> state = model.getViewState()
                .filter(s -> s.getData() != null).timeout(60, TimeUnit.SECONDS).blockingFirst();
        model.stopMonitor();
        return state.getData().getStatus();
    }

    @Test
    public void networkMonitorMapsEachPairOfPings() {
        // The codes are: 0 when both answer, 1 when only the internal host fails, 2 when only the
        // external host fails, and 3 when both fail.
        assertEquals(0, status(UP, UP));
        assertEquals(1, status(DOWN, UP));
        assertEquals(2, status(UP, DOWN));
        assertEquals(3, status(DOWN, DOWN));
    }

    @Test
    public void throttleLetsOneClickPer500msAndComboFiresOnTheSeventh() {
        TestScheduler clock = new TestScheduler();
        // Handing the computation scheduler to the TestScheduler means only advanceTimeBy moves
        // the throttle and combo windows.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        View view = new View(RuntimeEnvironment.getApplication());
        TestObserver<Object> throttled = RxViewKt.clicksThrottleFirst(view).test();
        view.performClick();
        clock.advanceTimeBy(499, TimeUnit.MILLISECONDS);
        view.performClick();
        clock.advanceTimeBy(2, TimeUnit.MILLISECONDS);
        // Clicks fall at 0, 499 and 501 ms. The second is inside the 500 ms window that the first
        // opened and the third is past it, so two pass.
        view.performClick();
        throttled.assertValueCount(2);
        throttled.dispose();

        // Three clicks 100 ms apart, then a 600 ms pause, come before the run of eight. The single
        // emission on the seventh click of that run shows the earlier three were not counted
        // toward it.
        TestObserver<kotlin.Unit> combo = RxViewKt.combo(view, 7).test();
        for (int i = 0; i < 3; i++) {
            view.performClick();
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        }
        clock.advanceTimeBy(600, TimeUnit.MILLISECONDS);
        for (int i = 1; i <= 8; i++) {
            view.performClick();
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
            // The eighth click must not add a second emission.
            combo.assertValueCount(i < 7 ? 0 : 1);
        }
    }
}
