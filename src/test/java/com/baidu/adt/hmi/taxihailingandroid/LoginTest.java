/*
 * Drives the SMS login, logout, account cancelling and expired-login paths through their real
 * screens under Robolectric, against the ride service whose URL RideService.start() returns. Each
 * test clicks views, then polls with StationsTest.until, which idles the main looper between
 * checks, until a toast, a started activity or the stored login state shows the outcome.
 * codeScreen chains the phone screen to the code screen, started reads back the activity a screen
 * launched, and confirm presses the newest dialog's positive button. RideService, LoginRepository
 * and SPUtils are process-wide, so setup clears the stored login to keep one test's login from
 * leaking into the next.
 */
package com.baidu.adt.hmi.taxihailingandroid;

import static com.baidu.adt.hmi.taxihailingandroid.StationsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.HailingMainActivity;
import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.rideservice.RideService;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.peersinfoverify.PeersInfoVerifyActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.CancelUserActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginManager;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginPhoneActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginSmsActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting.ScanFaceSettingActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting.SettingActivity;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;
import com.blankj.utilcode.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The SMS login, logout, account cancelling and an expired login, each from its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    @Before
    public void pointAtStandIn() {
        String url = RideService.start();
        // The URL loses its last character before it becomes both of NetManager's base URLs;
        // StationsTest passes the full URL instead.
        String base = url.substring(0, url.length() - 1);
        NetManager.setBaseUrl(base, base);
        // Every test then starts logged out, whatever order the tests run in, because a login
        // saved by an earlier test would otherwise remain.
        LoginRepository.getInstance().clear();
    }

    /**
     * Polls with peek, which leaves the intent in place, and only then calls
     * getNextStartedActivity, which consumes it. A later call on the same screen therefore sees
     * the following launch, not this one.
     */
    private static String started(Activity from) throws InterruptedException {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static LoginSmsActivity codeScreen(String phone) throws Exception {
        return codeScreen(Robolectric.buildActivity(LoginPhoneActivity.class,
                new Intent().putExtra("direct", true)).setup().get(), phone);
    }

    /** Asks for a code on the phone screen and opens the code screen that it leads to. */
    static LoginSmsActivity codeScreen(LoginPhoneActivity screen, String phone) throws Exception {
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        // The send button must pass the number check before the code screen is started, so an
        // invalid number makes the wait below fail its assertion.
        screen.findViewById(R.id.btn_send).performClick();
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The code screen is built from the intent the phone screen started, so it receives
        // exactly the extras the app put there.
        return Robolectric.buildActivity(LoginSmsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /**
     * The click only queues the dialog's work, so the looper is idled to run it before the caller
     * asserts anything.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A wrong number is refused before any request; a right one opens the code screen. */
    @Test
    public void sendSmsCode() throws Exception {
        // Built without the extra that codeScreen(String) adds, so this checks the phone screen as
        // it opens by default.
        LoginPhoneActivity screen = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("2370000001");
        screen.findViewById(R.id.btn_send).performClick();
        // The ten-digit number is refused with a toast, and no screen is started, before any
        // request reaches the service.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        LoginSmsActivity sms = codeScreen("13700000001");
        AppStart.screen(sms, 2);
        // A code held by the service for this number shows that the send request really went out.
        assertTrue(RideService.get().smsCode("13700000001") != null);
        // The subtitle masks the middle of the number, keeping its first three and last four
        // digits: 13700000001 is shown as 137****0001.
        assertTrue(((TextView) sms.findViewById(R.id.sms_subtitle)).getText().toString().contains("137****0001"));
        // Right after setup the countdown already reads 59s.
        assertEquals("59s", ((TextView) sms.findViewById(R.id.count_down)).getText().toString());
    }

    /** Six typed digits log in a complete profile; a pasted wrong code, then the right one. */
    @Test
    public void smsLogin() throws Exception {
        String phone = "13700000002";
        // Registering the number as a complete profile makes login route to the home screen rather
        // than the profile check.
        RideService.get().completeProfiles.add(phone);
        LoginSmsActivity sms = codeScreen(phone);
        for (char digit : RideService.get().smsCode(phone).toCharArray()) {
            // Digit key codes are consecutive, so KEYCODE_0 + digit - '0' maps the character '7'
            // to KEYCODE_7. Six key events fill the code boxes, and that alone triggers the login.
            sms.smsCodeGroup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
        }
        assertEquals(HailingMainActivity.class.getName(), started(sms));
        assertFalse(Util.notLogin());
        assertEquals(phone, Util.getPhone());
        // The stored completeness flag comes from the login reply: "1" here, and "0" for the
        // incomplete profile further down.
        assertEquals("1", SPUtils.getInstance().getString("key_user_info_com"));

        String other = "13700000003";
        LoginSmsActivity incomplete = codeScreen(other);
        ClipboardManager clipboard = (ClipboardManager) incomplete.getSystemService(Context.CLIPBOARD_SERVICE);
        // Whatever code the service issued, this picks a six-digit code that differs from it:
        // "111111" if the real code is "000000", otherwise "000000".
        clipboard.setPrimaryClip(ClipData.newPlainText("sms", "000000".equals(RideService.get().smsCode(other)) ? "111111" : "000000"));
        // Setting the clipboard is all it takes; the code group picks the clip up by itself, and
        // the wait lasts until the wrong-code toast appears.
        until(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // The wrongly filled boxes must be cleared first, or the correct paste would not be taken
        // as a fresh code.
        incomplete.smsCodeGroup.reset();
        clipboard.setPrimaryClip(ClipData.newPlainText("sms", RideService.get().smsCode(other)));
        // A profile not marked complete is sent on to the profile check screen instead of home.
        assertEquals(PeersInfoVerifyActivity.class.getName(), started(incomplete));
        assertEquals(other, Util.getPhone());
        assertEquals("0", SPUtils.getInstance().getString("key_user_info_com"));
    }

    /** Logout is refused while an order runs; else it clears the login and tells the listeners. */
    @Test
    public void logoutFromSettings() throws Exception {
        StationsTest.login("13700000004");
        // With has_order set, logging out is refused after the confirm dialog, and the login stays
        // in place.
        SettingActivity busy = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("has_order", true)).setup().get();
        busy.findViewById(R.id.tv_logout).performClick();
        confirm();
        assertEquals("您当前有正在进行的订单，请结束后再退出登录", ShadowToast.getTextOfLatestToast());
        assertFalse(Util.notLogin());
        // An array element, since the anonymous listener can only capture effectively final
        // locals, but it can still write into one.
        boolean[] told = new boolean[1];
        LoginManager.OnLoginListener listener = new LoginManager.OnLoginListener() {
            public void onLogin() {
            }

            public void onLogout() {
                told[0] = true;
            }
        };
        LoginManager.addListener(listener);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_logout).performClick();
        confirm();
        // The listener is removed before asserting because LoginManager's list is static and would
        // otherwise outlive this test.
        LoginManager.removeListener(listener);
        assertTrue(told[0] && Util.notLogin() && settings.isFinishing());
        assertEquals(LoginPhoneActivity.class.getName(), started(settings));
    }

    /** Cancelling the account after its confirm dialog; a failed request shows its message. */
    @Test
    public void cancelAccount() throws Exception {
        String phone = "13700000005";
        StationsTest.login(phone);
        CancelUserActivity cancel = Robolectric.buildActivity(CancelUserActivity.class).setup().get();
        AppStart.screen(cancel, 6);
        // The warning repeats the masked number, here 137****0005.
        assertTrue(((TextView) cancel.findViewById(R.id.warning_text)).getText().toString().contains("137****0005"));
        // Called only to get the service URL back, so the working address can be restored after
        // the failed attempt.
        String url = RideService.start();
        // Nothing listens on port 1 of the local host, so the cancel request fails, which shows
        // the network-error toast and keeps the user logged in.
        NetManager.setBaseUrl("http://127.0.0.1:1", "http://127.0.0.1:1");
        cancel.findViewById(R.id.cancel_button).performClick();
        confirm();
        until(() -> "服务器或网络错误~".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Util.notLogin());
        // The same trimmed URL as in setup, so the second attempt reaches the service and
        // succeeds.
        NetManager.setBaseUrl(url.substring(0, url.length() - 1), url.substring(0, url.length() - 1));
        cancel.findViewById(R.id.cancel_button).performClick();
        confirm();
        assertEquals(LoginPhoneActivity.class.getName(), started(cancel));
        assertTrue(Util.notLogin());
    }

    /** A login the stand-in no longer knows (401) brings the phone screen in a new task. */
    @Test
    public void expiredLoginBringsPhoneScreen() throws Exception {
        // A token the service never issued, so the screen's first request is answered as
        // unauthorised.
        LoginRepository.getInstance().saveLoginInfo("stale-token", "13700000006", "1");
        Robolectric.buildActivity(ScanFaceSettingActivity.class).setup();
        // The rejected request clears the stored login, and this waits for that to happen.
        until(() -> Util.notLogin());
        // The phone screen is started from the application context rather than an activity, so it
        // is read from the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginPhoneActivity.class.getName(), next.getComponent().getClassName());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context, which is why the flag is checked.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
