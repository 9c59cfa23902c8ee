/*
 * Robolectric test of the pad face-detection screen. The Pad subclass captures the bitmap that
 * saveImage passes to uploadBitmap, and image builds a detection result map holding a Base64 PNG
 * under a given key. The single test walks one activity through the wait behind the refused
 * licence, a timeout and its retry dialog, a successful detection whose image is decoded back to
 * its size, and the request-error panel with its two buttons. It writes screens through
 * AppStart.screen along the way.
 */
package com.baidu.adt.hmi.taxihailingandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.PadFaceDetectActivity;
import com.baidu.idl.face.platform.ui.PermissionAndSDKInitManager;
import com.baidu.idl.face.platform.ui.R;
import com.baidu.idl.face.platform.ui.widget.TimeoutDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceDetectPadTest {

    /** The upload hook is left to a subclass; this one keeps what saveImage hands it. */
    public static class Pad extends PadFaceDetectActivity {
        /**
         * Null until a successful detection hands over a bitmap; the test then reads its width and
         * height.
         */
        Bitmap uploaded;

        @Override
        public void uploadBitmap(Bitmap bitmap) {
            uploaded = bitmap;
        }
    }

    /** A captured image as the detect strategy delivers it: base64 by name; drawn in noise, a few kilobytes as PNG. */
    static HashMap<String, String> image(String key, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Seeded with the width, so a given size always yields the same pixels; for 30×40 that is
        // 1200 ints. OR-ing in 0xff000000 makes every pixel opaque, so PNG round-trips keep the
        // colours, and the noise barely compresses.
        int[] pixels = new Random(width).ints(width * height).map(c -> c | 0xff000000).toArray();
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        HashMap<String, String> map = new HashMap<>();
        // NO_WRAP keeps the Base64 value on one line, with no newline characters inside it.
        map.put(key, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        return map;
    }

    @Test
    public void detectBehindTheLicenceCheck() throws Exception {
        // Camera permission is granted up front, so only the licence step stops the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pad.class)
                .putExtra(PermissionAndSDKInitManager.TYPE, PermissionAndSDKInitManager.InitType.PAD_RELEASE);
        Pad pad = Robolectric.buildActivity(Pad.class, intent).setup().get();
        // Runs the main-thread work posted during setup before the state is checked.
        ShadowLooper.idleMainLooper();
        // The licence is refused: the page waits, detection never starts.
        assertTrue(pad.permissionAndSDKInitManager.isPermissionReady);
        assertFalse(pad.permissionAndSDKInitManager.isSDKInit);
        assertNull(pad.cameraManager);
        assertFalse(pad.isFinishing());
        // Number 40 writes the screen to target/screens/40-Pad.png, since the name is taken from
        // the class's simple name.
        AppStart.screen(pad, 40);

        // A timeout offers the retry dialog; retry closes it and starts over.
        pad.onDetectCompletion(FaceStatusEnum.Error_DetectTimeout, "", new HashMap<>());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TimeoutDialog && dialog.isShowing());
        dialog.findViewById(R.id.tv_repeat).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(pad.isFinishing());

        // A detection hands the best image to saveImage, decoded.
        pad.onDetectCompletion(FaceStatusEnum.OK, "", image("bestImage0", 30, 40));
        assertTrue(pad.mIsCompletion);
        assertEquals(30, pad.uploaded.getWidth());
        assertEquals(40, pad.uploaded.getHeight());

        // A failed request offers retry and QR verification.
        List<String> chosen = new ArrayList<>();
        // The first listener belongs to QR verification and the second to retry. Each click
        // appends its name, so the order in chosen shows which listener each button called.
        pad.showRequestError(v -> chosen.add("qr"), v -> chosen.add("retry"));
        View fail = pad.findViewById(R.id.ll_rec_fail);
        assertEquals(View.VISIBLE, fail.getVisibility());
        ShadowLooper.idleMainLooper();
        AppStart.screen(pad, 41);
        pad.findViewById(R.id.tv_retry).performClick();
        // Retry hides the failure panel again.
        assertEquals(View.GONE, fail.getVisibility());
        pad.findViewById(R.id.tv_qr_verify).performClick();
        // "retry" then "qr" matches the click order and shows the two listeners weren't swapped.
        assertEquals(java.util.Arrays.asList("retry", "qr"), chosen);
    }
}
