/*
 * Checks the app's entry screen under Robolectric: the launcher intent resolves to MainActivity in
 * a running TaxiApplication, the user agreement dialog keeps its OK button disabled until a
 * countdown ends and is not shown again once accepted, and a clear-top return finishes the screen.
 * The countdown runs on RxJava's computation scheduler, which one test swaps for a TestScheduler
 * so that time advances only when the test steps it.
 */
package com.baidu.adt.hmi.taxihailingandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.utils.Config;
import com.blankj.utilcode.util.SPUtils;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsTheApp() {
        TaxiApplication app = (TaxiApplication) RuntimeEnvironment.getApplication();
        // The static accessor must hand back the same instance that Robolectric created for the
        // test.
        assertEquals(app, TaxiApplication.getApplication());
        // Resolves the intent a launcher would send, so the check covers the manifest's launcher
        // entry rather than a name typed into the test.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity first = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(!first.isFinishing());
    }

    @Test
    public void agreementEnablesAfterCountdownAndStoresTheTimeOnAccept() {
        TestScheduler clock = new TestScheduler();
        // The swap must happen before the activity is built, so the countdown it creates already
        // runs on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            TextView ok = dialog.findViewById(R.id.tv_ok);
            // Two seconds in, the button still reads one second left, so the countdown starts from
            // three: 3 - 2 = 1.
            clock.advanceTimeBy(2, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            assertFalse(ok.isEnabled());
            assertEquals("请阅读(1s)", ok.getText().toString());
            // The third second ends the countdown and enables the button.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            assertTrue(ok.isEnabled());
            assertTrue(ok.performClick());
            assertFalse(dialog.isShowing());
            // Accepting records a time in SPUtils, the shared store that the next launch reads.
            assertTrue(SPUtils.getInstance().getLong(Config.KEY_APP_AGREEMENT_TIME) > 0);

            Robolectric.buildActivity(MainActivity.class).setup();
            // The newest dialog is still the earlier one, which shows the second launch opened no
            // new agreement dialog.
            assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // Restores the real schedulers so later tests in the same process are not left on the
            // frozen clock.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void clearTopReturnFinishesTheApp() {
        Intent back = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A MainActivity reached again through FLAG_ACTIVITY_CLEAR_TOP finishes itself at once.
        assertTrue(Robolectric.buildActivity(MainActivity.class, back).setup().get().isFinishing());
    }
}
