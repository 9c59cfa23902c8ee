/*
 * Robolectric tests of face enrolment against the HTTP service that RideService.start() serves.
 * The helpers sign a phone in with its SMS code, open the capture screen as the hint would, and
 * poll the main looper while upload replies arrive from other threads. Each test feeds
 * onLivenessCompletion a generated capture from FaceDetectPadTest.image, then checks both the
 * screens and the server's face status through direct form posts. One test covers switching the
 * setting off, one the full path from the setting through the hint and capture and back, and one
 * the timeout retry.
 */
package com.baidu.adt.hmi.taxihailingandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.rideservice.RideService;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting.FaceSuccessActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting.ScanFaceHintActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting.ScanFaceSettingActivity;
import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.AppLivenessActivity;
import com.baidu.idl.face.platform.ui.PermissionAndSDKInitManager;
import com.baidu.idl.face.platform.ui.R;
import com.baidu.idl.face.platform.ui.widget.TimeoutDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceEnrolTest {

    /** Posts a form to the stand-in and returns the reply's data. */
    static JsonObject post(String path, String token, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // fields is read as name and value pairs: ("phone", p) adds one field, and an odd count
        // makes fields[i + 1] go out of bounds.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        // The base from RideService.start() is joined directly to path, so paths are written
        // without a leading slash, e.g. "user/login/".
        Request.Builder request = new Request.Builder().url(RideService.start() + path).post(form.build());
        if (token != null) {
            // The token is sent after the JWT scheme word; a null token sends no header, as the
            // captcha and login posts do.
            request.header("Authorization", "JWT " + token);
        }
        // A blocking call on the test thread: a missing body or a reply that isn't a JSON object
        // throws and fails the test.
        String body = new OkHttpClient().newCall(request.build()).execute().body().string();
        return JsonParser.parseString(body).getAsJsonObject();
    }

    static String login(String phone) throws Exception {
        post("user/captcha/sms/", null, "phone", phone);
        // The code is read back from RideService.get() for the same phone, after the captcha post
        // for that phone.
        JsonObject reply = post("user/login/", null, "phone", phone, "sms_code", RideService.get().smsCode(phone));
        // The token comes from data.token in the login reply.
        return reply.getAsJsonObject("data").get("token").getAsString();
    }

    /** Runs the main looper until the view shows, while the upload's reply comes back. */
    static void waitVisible(View view) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, running posted main-thread work each round.
        // It returns silently on a timeout, so callers that care must assert visibility
        // themselves.
        for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Opens the capture screen as the enrolment hint does. */
    static FaceSuccessActivity open(String token) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A plain host activity is needed because start launches for a result. The launched intent
        // is then taken from the host's shadow and built by hand, since Robolectric doesn't start
        // activities itself.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FaceSuccessActivity.start(host, PermissionAndSDKInitManager.InitType.APOLLO_RELEASE, 1, token,
                RideService.start().replaceFirst("/$", "") + "/ordercar/upload_user_face/");
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        FaceSuccessActivity face = Robolectric.buildActivity(FaceSuccessActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return face;
    }

    /** Signs the phone in as the app does, against the stand-in. */
    static String signIn(String phone) throws Exception {
        String base = RideService.start().replaceFirst("/$", "");
        // Both base URLs the app uses point at the same server.
        NetManager.setBaseUrl(base, base);
        String token = login(phone);
        // The login is stored as the app stores one, so screens that read LoginRepository find
        // this token.
        LoginRepository.getInstance().saveLoginInfo(token, phone, "1");
        return token;
    }

    static ScanFaceSettingActivity setting() throws InterruptedException {
        ScanFaceSettingActivity setting = Robolectric.buildActivity(ScanFaceSettingActivity.class).setup().get();
        // Waits for llContent to show, which the tests take as the sign that the setting has
        // loaded.
        waitVisible(setting.llContent);
        return setting;
    }

    /** The switch shows the enrolled face; switching off deletes it. */
    @Test
    public void settingShowsTheFaceAndSwitchingOffDeletesIt() throws Exception {
        String token = signIn("13800000013");
        FaceSuccessActivity face = open(token);
        // Enrols first through the capture screen, so the server holds a face before the setting
        // reads it.
        face.onLivenessCompletion(FaceStatusEnum.OK, "", FaceDetectPadTest.image("src_0", 40, 40));
        waitVisible(face.confirmBtn);
        ScanFaceSettingActivity setting = setting();
        assertTrue(setting.cb.isChecked());
        // Number 53 writes the screen to target/screens/53-ScanFaceSettingActivity.png.
        AppStart.screen(setting, 53);

        setting.cb.setChecked(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits, at most about 5 s, for the success toast that the delete reply shows on the main
        // thread.
        for (int i = 0; i < 100 && !"关闭成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(setting.cb.isChecked());
        // Status 0 from the server shows the face was deleted, not merely the switch turned off.
        assertEquals(0, post("ordercar/user_face_status/", token).getAsJsonObject("data").get("status").getAsInt());
    }

    /** Switching on opens the hint and its agreement; start opens the capture screen, which waits behind the
     *  refused licence; a capture as the strategy delivers it is uploaded and the setting shows on. */
    @Test
    public void enrolFromTheSettingThroughTheHint() throws Exception {
        String token = signIn("13800000012");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanFaceSettingActivity setting = setting();
        // Checking the box doesn't turn it on: the check below finds it unchecked again and the
        // hint opened for a result, so the switch stays off until enrolment returns.
        setting.cb.setChecked(true);
        assertFalse(setting.cb.isChecked());
        Intent toHint = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(ScanFaceHintActivity.class.getName(), toHint.getComponent().getClassName());
        ScanFaceHintActivity hint = Robolectric.buildActivity(ScanFaceHintActivity.class, toHint).setup().get();
        // Tapping the agree row opens the agreement dialog, and its button closes it again.
        hint.findViewById(com.baidu.adt.hmi.taxihailingandroid.R.id.ll_agree).performClick();
        assertTrue(hint.dialog.isShowing());
        AppStart.screen(hint, 54);
        hint.agreementBt.performClick();
        assertFalse(hint.dialog.isShowing());

        hint.findViewById(com.baidu.adt.hmi.taxihailingandroid.R.id.bt_start_record).performClick();
        // Start launches the capture screen for a result, and that screen is built by hand from
        // the captured intent.
        Intent capture = shadowOf(hint).getNextStartedActivityForResult().intent;
        FaceSuccessActivity face = Robolectric.buildActivity(FaceSuccessActivity.class, capture).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(face instanceof AppLivenessActivity);
        // The licence is refused: the page waits for a capture that never starts.
        assertTrue(face.permissionAndSDKInitManager.isPermissionReady);
        assertFalse(face.permissionAndSDKInitManager.isSDKInit);
        // The loading overlay stays hidden while nothing is uploading.
        assertEquals(View.GONE, face.loadingContainer.getVisibility());
        AppStart.screen(face, 50);

        // Behind the check: a capture as the strategy delivers it is uploaded with the token.
        face.onLivenessCompletion(FaceStatusEnum.OK, "", FaceDetectPadTest.image("src_0", 40, 40));
        // The overlay shows as soon as the capture is handed over, before the upload reply comes
        // back.
        assertEquals(View.VISIBLE, face.loadingContainer.getVisibility());
        waitVisible(face.confirmBtn);
        assertEquals(View.VISIBLE, face.confirmBtn.getVisibility());
        // Status 1 shows the upload stored a face for this token.
        assertEquals(1, post("ordercar/user_face_status/", token).getAsJsonObject("data").get("status").getAsInt());
        AppStart.screen(face, 51);

        face.confirmBtn.performClick();
        assertTrue(face.isFinishing());
        // Results are passed back by hand from child to parent: the capture's result code goes to
        // the hint with request code 1, then the hint's result code goes to the setting with
        // REQ_FACE.
        hint.onActivityResult(1, shadowOf(face).getResultCode(), null);
        assertTrue(hint.isFinishing());
        setting.onActivityResult(ScanFaceSettingActivity.REQ_FACE, shadowOf(hint).getResultCode(), null);
        // Once the enrolment result has arrived, the setting shows on.
        assertTrue(setting.cb.isChecked());
        AppStart.screen(setting, 55);
    }

    @Test
    public void timeoutOffersRetryThatStartsOver() throws Exception {
        // An empty token is enough here, because a timeout makes no upload.
        FaceSuccessActivity face = open("");
        // A timeout carries no capture images, so the map is empty.
        face.onLivenessCompletion(FaceStatusEnum.Error_LivenessTimeout, "", new HashMap<>());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TimeoutDialog && dialog.isShowing());
        AppStart.screen(face, 52);
        dialog.findViewById(R.id.tv_repeat).performClick();
        assertFalse(dialog.isShowing());
        // Retry resets the completion flag and drops the strategy, and the page stays open for a
        // fresh attempt.
        assertFalse(face.mIsCompletion);
        assertNull(face.mILivenessStrategy);
        assertEquals(View.GONE, face.loadingContainer.getVisibility());
        assertFalse(face.isFinishing());
    }
}
