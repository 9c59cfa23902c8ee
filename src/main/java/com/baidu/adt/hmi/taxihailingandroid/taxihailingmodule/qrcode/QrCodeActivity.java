/*
 * Scans a QR code with the camera and hands the decoded text back to the calling activity as its
 * result. getQrCode starts the screen for a result; onCreate asks for camera permission,
 * initialises CameraManager and looks up the views, and onResume then calls
 * checkSurfaceAndInitCamera. That either registers for the surface callback or, when the surface
 * already exists, starts a thread that waits 500 ms and posts INITCAMERA to myHandler, which opens
 * the camera on the main thread through initCamera. The flags isPause, hasPermission and
 * hasSurface are shared with those delayed threads and decide whether the camera opens. A decoded
 * result flows through handleDecode to onGetQrCode, which sets RESULT_OK and finishes, and onPause
 * quits the capture handler and closes the camera driver.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.qrcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.zxing.Result;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.zxing.client.CaptureActivityHandler;
import com.baidu.zxing.client.ViewfinderView;
import com.baidu.zxing.client.camera.CameraManager;

import java.io.IOException;
import java.util.Timer;

/**
 * 扫描二维码
 *
 */
public class QrCodeActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Intent extra key under which onGetQrCode stores the decoded text for the caller to read in
     * onActivityResult.
     */
    public static final String QR_INFO = "qr_info";
    /**
     * Request code passed by getQrCode; the calling activity matches it in onActivityResult.
     */
    public static final int REQUEST_QR_CODE = 3;
    /**
     * Message code for myHandler; receiving it makes initCamera run on the main thread.
     */
    public static final int INITCAMERA = 5;
    /**
     * Camera permission request code; onRequestPermissionsResult acts only when this code comes
     * back.
     */
    public static final int REQ_PERMISSION_CAMERA = 1;
    /**
     * False while camera permission is missing or pending; the delayed init thread in
     * checkSurfaceAndInitCamera and the pre-check in surfaceCreated skip camera init while it is
     * false.
     */
    public boolean hasPermission;
    /**
     * Created by initCamera or lazily by getHandler; onPause quits it and sets it to null so a new
     * one is created after resume.
     */
    public CaptureActivityHandler handler;
    public FrameLayout qr_view;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between the
     * delayed init path and waiting for surfaceCreated.
     */
    public boolean hasSurface;
    /**
     * Blocks a second initCamera call from opening the driver again while the first call is still
     * running.
     */
    public boolean isInitingCamera;
    /**
     * Set in onPause and cleared in onResume; the init threads check it again after their sleep so
     * the camera is not opened once the screen is paused.
     */
    public boolean isPause;
    public View resultView;
    /**
     * While non-null, Back resets the status view and restarts the preview instead of leaving the
     * screen.
     */
    public Result lastResult;
    public SurfaceView surfaceView;
    public ViewfinderView viewfinderView;
    public Timer timer;

    /**
     * Permission is assumed granted until onCreate finds on API 23+ that the camera permission is
     * missing.
     */
    public QrCodeActivity() {
        this.hasPermission = true;
    }

    /**
     * Opens the scanner under REQUEST_QR_CODE; after a code is decoded, act receives RESULT_OK
     * with the text under QR_INFO.
     */
    public static void getQrCode(Activity act) {
        Intent intent = new Intent(act, QrCodeActivity.class);
        act.startActivityForResult(intent, REQUEST_QR_CODE);
    }

    /**
     * With a live surface, a background thread sleeps 500 ms and then posts INITCAMERA; without
     * one, the activity registers as the holder callback so that surfaceCreated can start the
     * camera later.
     */
    private void checkSurfaceAndInitCamera() {
        final SurfaceHolder holder = this.surfaceView.getHolder();
        if (this.hasSurface) {
            Runnable initCameraRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The sleep runs on a worker thread, so the 500 ms delay does not block
                        // the UI.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The state can change during the delay, so visibility, pause and permission
                    // are checked again before the camera is requested.
                    if (qr_view.getVisibility() == View.GONE || isPause || !hasPermission) {
                        return;
                    }
                    // Posting to myHandler moves the camera open back to the main thread, where
                    // initCamera runs.
                    myHandler.sendEmptyMessage(INITCAMERA);
                }
            };
            new Thread(initCameraRunnable).start();
            return;
        }
        // Registering here makes surfaceCreated and surfaceDestroyed maintain hasSurface from now
        // on.
        holder.addCallback(this);
        holder.setType(3);
    }

    /**
     * Builds and shows an error dialog titled with the app name; nothing in this method finishes
     * the activity.
     */
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("很抱歉，相机出现问题。您可能需要重新启动设备。");
        builder.show();
    }

    /**
     * Reveals the result view and passes the decoded text to onGetQrCode, which returns it to the
     * caller and closes this screen.
     */
    private void handleDecodeInternally(Result result) {
        this.resultView.setVisibility(View.VISIBLE);
        String data = result.getText().toString();
        onGetQrCode(data);
    }

    /**
     * Does nothing while paused or while another init is running. If openDriver throws IOException
     * or RuntimeException, the error dialog is shown and the method returns before a handler is
     * created.
     */
    private void initCamera(SurfaceHolder holder) {
        if (isPause) {
            return;
        }
        if (this.isInitingCamera) {
            return;
        }
        this.isInitingCamera = true;
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException ioe) {
            displayFrameworkBugMessageAndExit();
            return;
        } catch (RuntimeException e) {
            displayFrameworkBugMessageAndExit();
            return;
        }
        // The capture handler is only created after the driver opens without an exception.
        if (this.handler == null) {
            this.handler = new CaptureActivityHandler(this);
        }
        this.isInitingCamera = false;
    }

    /**
     * Puts the UI back into scanning mode: the result is hidden, the viewfinder is shown and the
     * previous result is dropped.
     */
    private void resetStatusView() {
        this.resultView.setVisibility(View.GONE);
        this.viewfinderView.setVisibility(View.VISIBLE);
        this.lastResult = null;
    }

    public void drawViewfinder() {
        this.viewfinderView.drawViewfinder();
    }

    /**
     * Creates the capture handler on demand, so this method never returns null.
     */
    public Handler getHandler() {
        if (this.handler == null) {
            this.handler = new CaptureActivityHandler(this);
        }
        return this.handler;
    }

    public ViewfinderView getViewfinderView() {
        return this.viewfinderView;
    }

    /**
     * Public entry point for decoded results; the work is done in handleDecodeInternally.
     */
    public void handleDecode(Result rawResult) {
        handleDecodeInternally(rawResult);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The runtime check applies only on API 23+. When the permission is missing, camera init
        // waits until onRequestPermissionsResult reports a grant.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            this.hasPermission = false;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQ_PERMISSION_CAMERA);
        } else {
            this.hasPermission = true;
        }
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(67108864);
            getWindow().addFlags(134217728);
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().addFlags(Integer.MIN_VALUE);
            }
        }
        getWindow().setFlags(1024, 1024);
        window.addFlags(128);
        // When qr_view is GONE, onResume, surfaceCreated and the delayed init threads all skip the
        // camera.
        qr_view = (FrameLayout) findViewById(R.id.qr_view);
        // Must run before CameraManager.get() is used in initCamera or onPause.
        CameraManager.init(getApplication());
        this.viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        this.resultView = findViewById(R.id.result_view);
        this.surfaceView = findViewById(R.id.preview_view);
        // Clears the capture state so the first resume starts from no handler, no result and no
        // surface.
        this.handler = null;
        this.lastResult = null;
        this.hasSurface = false;
    }

    @Override
    public void onDestroy() {
        // Any exception from cancelling the timer is swallowed, so super.onDestroy still runs.
        try {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Puts the code under QR_INFO with RESULT_OK and finishes, which ends the scan.
     */
    public void onGetQrCode(String code) {
        Intent data = new Intent();
        data.putExtra(QR_INFO, code);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a result on screen, Back restores scanning, sends restart_preview to the capture
        // handler and consumes the key. Otherwise Back finishes the activity and the event still
        // reaches super. Camera and focus keys are always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.lastResult != null) {
                resetStatusView();
                if (this.handler != null) {
                    this.handler.sendEmptyMessage(R.id.restart_preview);
                }
                return true;
            }
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_FOCUS) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // isPause is set first, so any init thread that wakes after this point sees the pause and
        // posts nothing. The capture handler is quit before the driver is closed.
        this.isPause = true;
        super.onPause();
        if (this.handler != null) {
            this.handler.quitSynchronously();
            this.handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onRequestPermissionsResult(int req, String[] perms, int[] grantResults) {
        // Only the first result is read, because only the CAMERA permission is requested. A grant
        // posts INITCAMERA at once with no 500 ms delay, while a denial leaves hasPermission
        // false.
        if (req == REQ_PERMISSION_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.hasPermission = true;
            this.myHandler.sendEmptyMessage(INITCAMERA);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden qr_view makes resume stop here, which leaves isPause as onPause set it.
        if (qr_view.getVisibility() == View.GONE) {
            return;
        }
        this.isPause = false;
        resetStatusView();
        checkSurfaceAndInitCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation acts. hasSurface is set before the visibility, pause and
        // permission checks, so a later onResume takes the delayed path even if this call returned
        // early.
        if (!this.hasSurface) {
            this.hasSurface = true;
            if (qr_view.getVisibility() == View.GONE) {
                return;
            }
            if (isPause || !hasPermission) {
                return;
            }
            final Runnable initCameraRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // After the sleep, visibility and pause are checked again; permission was
                    // checked before the thread started.
                    if (qr_view.getVisibility() == View.GONE || isPause) {
                        return;
                    }
                    myHandler.sendEmptyMessage(INITCAMERA);
                }
            };
            new Thread(initCameraRunnable).start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register the surface callback again instead of
        // using the delayed path.
        this.hasSurface = false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_qr_code;
    }

    @Override
    public boolean showTitleBar() {
        return false;
    }

    /**
     * Runs on the thread that created the activity. INITCAMERA opens the camera on the preview
     * surface's holder, and any other message is ignored.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INITCAMERA:
                    initCamera(surfaceView.getHolder());
                    return;
                default:
                    return;
            }
        }
    };
}
