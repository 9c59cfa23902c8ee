/*
 * Walks the launch flow screen by screen under Robolectric, which records started activities
 * instead of launching them, so each next screen is built by hand from the intent its predecessor
 * queued. The first test clears the shared preferences and marks the agreement accepted. It then
 * goes through the permission prompt, the three guide pages and the phone and SMS login against
 * the ride service that NetManager is pointed at, and checks that the one login ends on the home
 * screen. The second test seeds the preferences and a stored login and expects MainActivity to go
 * straight home.
 */
package com.baidu.adt.hmi.taxihailingandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.GrantPermissionActivity;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.HailingMainActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.GuideActivity;
import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.rideservice.RideService;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.peersinfoverify.PeersInfoVerifyActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginManager;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginPhoneActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginSmsActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;
import com.baidu.adt.hmi.taxihailingandroid.utils.Config;
import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The first launch from the launcher, once the agreement is accepted, and the second. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstLaunchTest {

    /** Then a new user's first login, whose profile is completed, reaches the home screen. */
    @Test
    public void permissionPromptThenGuideThenFirstLogin() throws Exception {
        String url = RideService.start();
        NetManager.setBaseUrl(url, url);
        // SPUtils keeps its preferences across tests.
        SPUtils.getInstance().clear(true);
        // Stored in seconds (currentTimeMillis() / 1000). With the preferences just cleared, this
        // is the only key set, so MainActivity's next stop is the permission prompt asserted
        // below.
        SPUtils.getInstance().put(Config.KEY_APP_AGREEMENT_TIME, System.currentTimeMillis() / 1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals(GrantPermissionActivity.class.getName(), prompt.getComponent().getClassName());
        // The user allows storage and location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Built from the queued intent, so the activity gets the same extras MainActivity put on
        // it.
        Activity grant = Robolectric.buildActivity(GrantPermissionActivity.class, prompt).setup().get();
        AppStart.screen(grant, 1);
        grant.findViewById(R.id.open_btn).performClick();
        assertTrue(grant.isFinishing());
        assertEquals(1, SPUtils.getInstance().getInt(Config.KEY_PERMISSION_GRANTED));
        // receiveResult hands RESULT_OK for the prompt intent to MainActivity's onActivityResult,
        // which is what makes it queue the guide next.
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, null);
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The three guide pages; the last hides the indicators and shows the jump button.
        GuideActivity pages = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        assertEquals(3, pages.adapter.getItemCount());
        // Index 2 is the last of the three pages. false skips the smooth scroll, and idling the
        // looper lets the pager bind that page so viewHolders holds it.
        pages.viewPager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        AppStart.screen(pages, 3);
        GuideActivity.PagerViewHolder last = pages.adapter.viewHolders.get(2);
        assertEquals(View.GONE, last.llInd.getVisibility());
        last.btn.performClick();
        Intent login = shadowOf(pages).getNextStartedActivity();
        assertEquals(LoginPhoneActivity.class.getName(), login.getComponent().getClassName());

        ActivityController<LoginPhoneActivity> phone = Robolectric.buildActivity(LoginPhoneActivity.class, login).setup();
        LoginSmsActivity sms = LoginTest.codeScreen(phone.get(), "13700000008");
        // Types the code the ride service issued for this number, one key at a time. KEYCODE_0 to
        // KEYCODE_9 are consecutive, so the digit '7' becomes KEYCODE_0 + 7, which is KEYCODE_7.
        for (char digit : RideService.get().smsCode("13700000008").toCharArray()) {
            sms.smsCodeGroup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
        }
        StationsTest.until(() -> shadowOf(sms).peekNextStartedActivity() != null);
        PeersInfoVerifyActivity profile = Robolectric.buildActivity(PeersInfoVerifyActivity.class,
                shadowOf(sms).getNextStartedActivity()).setup().get();
        profile.userNameText.setText("王五");
        profile.userIDText.setText("11010519920815234X");
        // A one-element array, because the anonymous listener may only capture effectively final
        // locals yet must count its calls.
        int[] logins = new int[1];
        LoginManager.OnLoginListener listener = new LoginManager.OnLoginListener() {
            public void onLogin() {
                logins[0]++;
            }

            public void onLogout() {
            }
        };
        // Added just before the verify tap so it counts only this login. It is removed below
        // because LoginManager keeps listeners statically, where they would outlive the test.
        LoginManager.addListener(listener);
        profile.verifyBt.performClick();
        StationsTest.until(profile::isFinishing);
        // The profile brings the phone screen back, which clears the login screens above it.
        Intent back = shadowOf(profile).getNextStartedActivity();
        // The phone screen is singleTask, so the system would deliver this intent to the existing
        // instance. newIntent on the same controller reproduces that instead of building a second
        // activity.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                pages.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        phone.newIntent(back);
        LoginManager.removeListener(listener);
        assertEquals(HailingMainActivity.class.getName(), shadowOf(phone.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(phone.get().isFinishing());
        // Exactly one onLogin over the whole flow, not one per screen.
        assertEquals(1, logins[0]);
    }

    /** Once the guide was shown, a stored login goes straight to the home screen. */
    @Test
    public void secondLaunchWithLoginGoesHome() {
        SPUtils.getInstance().put(Config.KEY_APP_AGREEMENT_TIME, System.currentTimeMillis() / 1000);
        SPUtils.getInstance().put(Config.KEY_PERMISSION_GRANTED, 1);
        // Run through setup and not inspected; only what it leaves behind in the stored state
        // matters to MainActivity below.
        Robolectric.buildActivity(GuideActivity.class).setup();
        // A saved token and phone make this launch count as logged in.
        LoginRepository.getInstance().saveLoginInfo("token", "13700000007", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HailingMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
