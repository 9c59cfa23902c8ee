/*
 * Stand-in for the QR scanner's capture handler (com.baidu.zxing.client, an in-house zxing Android
 * client that can't be had). A decode thread takes the camera's preview frames, decodes each with
 * zxing core, and hands the first result to the activity's handleDecode on the main thread. It
 * calls the activity back by name, as the app's QrCodeActivity declares handleDecode(Result) and
 * drawViewfinder().
 */
package com.baidu.zxing.client;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.zxing.client.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public final class CaptureActivityHandler extends Handler {
    private static final int DECODE_SUCCEEDED = 1;
    private static final long FRAME_INTERVAL_MS = 100;
    private final Activity activity;
    private volatile boolean decoding;
    private Thread decodeThread;

    public CaptureActivityHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == DECODE_SUCCEEDED && decoding) {
            decoding = false;
            callActivity("handleDecode", message.obj);
        }
    }

    public void quitSynchronously() {
        decoding = false;
        if (decodeThread != null) {
            try {
                decodeThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        removeMessages(DECODE_SUCCEEDED);
    }

    private void restartPreviewAndDecode() {
        if (decoding) {
            return;
        }
        decoding = true;
        callActivity("drawViewfinder");
        decodeThread = new Thread(this::decodeFrames, "decode");
        decodeThread.start();
    }

    private void callActivity(String method, Object... args) {
        try {
            Class<?>[] types = args.length == 0 ? new Class<?>[0] : new Class<?>[]{Result.class};
            activity.getClass().getMethod(method, types).invoke(activity, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void decodeFrames() {
        MultiFormatReader reader = new MultiFormatReader();
        while (decoding) {
            PlanarYUVLuminanceSource frame = CameraManager.get().requestPreviewFrame();
            if (frame != null) {
                try {
                    Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(frame)));
                    obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
                    return;
                } catch (ReaderException e) {
                    // no code in this frame: take the next one
                } finally {
                    reader.reset();
                }
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
