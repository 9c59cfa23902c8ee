/*
 * Exercises the passenger-information form in its two modes: completing the signed-in user's own
 * profile, and verifying a second passenger's name and ID. Each test logs in, calls a static
 * starter of PeersInfoVerifyActivity on a bare host activity, and builds the intent that starter
 * fired into a live activity. It then fills the text fields and clicks verify, and polls until a
 * toast shows or the activity finishes. Results are read from toasts, the result intent's extras
 * and the "key_user_info_com" preference.
 */
package com.baidu.adt.hmi.taxihailingandroid;

import static com.baidu.adt.hmi.taxihailingandroid.StationsTest.login;
import static com.baidu.adt.hmi.taxihailingandroid.StationsTest.toast;
import static com.baidu.adt.hmi.taxihailingandroid.StationsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.rideservice.RideService;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.peersinfoverify.PeersInfoVerifyActivity;
import com.blankj.utilcode.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeersInfoTest {
    /**
     * Only a caller: its shadow records the intents the starters fire, and getNextStartedActivity
     * pops them.
     */
    private final Activity home = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void pointAtStandIn() {
        // Both base URLs get the address RideService.start() returns, so every request in these
        // tests goes to that service.
        String url = RideService.start();
        NetManager.setBaseUrl(url, url);
    }

    /** Own profile; the service's refusal stores nothing, success stores the flag. */
    @Test
    public void completeOwnProfile() throws Exception {
        login("13800000031");
        PeersInfoVerifyActivity.perfectUserInfo(home, false, true, PeersInfoVerifyActivity.REQUEST_PERFECT_CENTER);
        // The intent is kept and reused for the second attempt below, since getNextStartedActivity
        // removes it from the shadow's queue.
        Intent intent = shadowOf(home).getNextStartedActivity();
        PeersInfoVerifyActivity activity = Robolectric.buildActivity(PeersInfoVerifyActivity.class, intent).setup().get();
        activity.userNameText.setText("张三");
        activity.userIDText.setText("110105199003071230"); // wrong check digit
        activity.userEmailText.setText("zs@example.com");
        activity.verifyBt.performClick();
        // The reply to verify arrives asynchronously, so the toast is polled for rather than read
        // at once.
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("提交失败，请重新填写", toast());
        assertEquals("0", SPUtils.getInstance().getString("key_user_info_com"));
        // The default of true passed to getBooleanExtra means the check below passes only if the
        // close button set the extra to false explicitly.
        activity.finishActImage.performClick();
        assertEquals(false, shadowOf(activity).getResultIntent().getBooleanExtra(PeersInfoVerifyActivity.REQUEST_PERFECT_INFO, true));

        // A fresh activity from the same intent, so the refused attempt's field state does not
        // carry over; email is left blank this time and the submit still succeeds.
        activity = Robolectric.buildActivity(PeersInfoVerifyActivity.class, intent).setup().get();
        activity.userNameText.setText("张三");
        activity.userIDText.setText("110105199003071239");
        AppStart.screen(activity, 84);
        activity.verifyBt.performClick();
        until(activity::isFinishing);
        // The default here is false, so true proves success wrote the extra.
        assertEquals(true, shadowOf(activity).getResultIntent().getBooleanExtra(PeersInfoVerifyActivity.REQUEST_PERFECT_INFO, false));
        assertEquals("1", SPUtils.getInstance().getString("key_user_info_com"));
    }

    /** A second passenger; a refused ID asks again, a valid one returns name and ID. */
    @Test
    public void verifySecondPassenger() throws Exception {
        login("13800000041");
        PeersInfoVerifyActivity.verifyPeersInfo(home);
        PeersInfoVerifyActivity activity = Robolectric.buildActivity(PeersInfoVerifyActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        activity.userNameText.setText("李四");
        activity.userIDText.setText("110105199208152341");
        // The agreement box is ticked before verify, unlike the own-profile form.
        activity.agreementCheck.performClick();
        activity.verifyBt.performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证失败，请重新填写", toast());
        // Seventeen years after a January birth is under 18: refused, the button off.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 17;
        // No verify click is needed: setting the text alone raises the under-18 toast and disables
        // the button.
        activity.userIDText.setText("110105" + year + "0115234X");
        assertTrue(toast().startsWith("您当前未满18岁"));
        assertFalse(activity.verifyBt.isEnabled());

        // The adult ID replaces the refused one; the click below is expected to go through, and
        // the activity finishes with the result.
        activity.userIDText.setText("11010519920815234X");
        AppStart.screen(activity, 85);
        activity.verifyBt.performClick();
        until(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        // The default of 0 means 1 can only come from the extra set on success.
        assertEquals(1, result.getIntExtra(PeersInfoVerifyActivity.REQUEST_VERIFY_INFO, 0));
        assertEquals("李四", result.getStringExtra(PeersInfoVerifyActivity.RESULT_NAME));
        assertEquals("11010519920815234X", result.getStringExtra(PeersInfoVerifyActivity.RESULT_ID));
    }
}
