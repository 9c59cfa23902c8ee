/*
 * Gates a face liveness screen on two conditions: the camera permission and face SDK setup.
 * actOnCreate creates the Handler, picks one liveness action and asks for the camera. Once the
 * permission is granted, setPermissionReady reads the InitType from the activity's intent and
 * calls initLib. initLib writes FaceConfig and starts FaceSDKManager with that type's license. The
 * SDK's success callback sets isSDKInit, and postInit posts listener.onEnd to the handler once
 * both flags are true; a denied permission finishes the activity instead.
 */
package com.baidu.idl.face.platform.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;

import java.util.ArrayList;
import java.util.List;

public class PermissionAndSDKInitManager {

    public interface Listener {
        void onEnd();
    }

    /**
     * Holds exactly one liveness action after actOnCreate; setFaceConfig hands this same list to
     * FaceConfig.
     */
    public List<LivenessTypeEnum> livenessList = new ArrayList<LivenessTypeEnum>();

    /**
     * Both flags start false and are only set to true; postInit needs both before it notifies the
     * listener.
     */
    public boolean isPermissionReady = false;
    public boolean isSDKInit = false;

    public Listener listener;
    public Handler handler;

    public Activity context;

    /**
     * Intent extra key under which the launching activity stores a serialized InitType.
     */
    public static final String TYPE = "type";

    /**
     * Chooses the license pair passed to initialize; APP_RELEASE, APP_DEBUG and MOCK_DEBUG also
     * turn on sound in setFaceConfig.
     */
    public enum InitType {
        APP_DEBUG,
        MOCK_DEBUG,
        APP_RELEASE,
        APOLLO_DEBUG,
        APOLLO_RELEASE,
        PAD_DEBUG,
        PAD_RELEASE,
    }

    public PermissionAndSDKInitManager(Activity context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void actOnCreate() {

        // Must run before postInit, which posts onEnd through this handler.
        handler = new Handler();

        livenessList.clear();

        // The parity of the current time in milliseconds picks the action, for example 1001 % 2 =
        // 1 gives Mouth.
        if (System.currentTimeMillis() % (2) == 0) {
            livenessList.add(LivenessTypeEnum.Eye);
        } else {
            livenessList.add(LivenessTypeEnum.Mouth);
        }
        // onRequestPermissionsResult does not check this request code.
        requestPermissions(99, Manifest.permission.CAMERA);
    }

    public void requestPermissions(int requestCode, String permission) {

        // A null or empty permission returns with no callback, so neither flag changes.
        if (permission == null || permission.length() <= 0) {
            return;
        }

        try {
            // The check runs only on API 23 and above; when the permission is already held, setup
            // continues at once without asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    context.shouldShowRequestPermissionRationale(permission);
                    context.requestPermissions(new String[]{permission}, requestCode);
                } else {
                    setPermissionReady();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty permissions array leaves this true, so setup goes ahead.
        boolean isAllGranted = true;
        // 判断是否所有的权限都已经授予
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }

        }
        if (isAllGranted) {
            setPermissionReady();
        }

        // 权限被拒绝，关闭页面
        if (!isAllGranted) {
            // Any denied entry closes the activity, and the SDK is never initialized.
            context.finish();
        }
    }

    private void initLib(InitType type) {

        // The result only decides whether sound is on; it does not affect which license is used.
        boolean isApp = InitType.APP_RELEASE == type || InitType.APP_DEBUG == type
                || InitType.MOCK_DEBUG == type;

        setFaceConfig(isApp);

        if (InitType.APP_RELEASE == type) {
            FaceSDKManager.getInstance().initialize(context, "YOUR_LICENSE_ID_APP_RELEASE",
                    "release.face-android", callback);
        } else if (InitType.MOCK_DEBUG == type) {
            FaceSDKManager.getInstance().initialize(context, "YOUR_LICENSE_ID_MOCK_DEBUG",
                    "idl-license.faceexample-face-android-1", callback);
        } else if (InitType.APOLLO_RELEASE == type) {
            FaceSDKManager.getInstance().initialize(context, "YOUR_LICENSE_ID_APOLLO_RELEASE",
                    "apollo_release.face-android", callback);
        } else if (InitType.APOLLO_DEBUG == type) {
            FaceSDKManager.getInstance().initialize(context, "YOUR_LICENSE_ID_APOLLO_DEBUG",
                    "apollo_debug.face-android", callback);
        } else if (InitType.PAD_RELEASE == type) {
            FaceSDKManager.getInstance().initialize(context, "YOUR_LICENSE_ID_PAD_RELEASE",
                    "pad.face-android", callback);
        } else if (InitType.PAD_DEBUG == type) {
            FaceSDKManager.getInstance().initialize(context, "YOUR_LICENSE_ID_PAD_DEBUG",
                    "pad_debug.face-android", callback);
        } else {
            // Reached for APP_DEBUG and also when the intent carries no type (null).
            FaceSDKManager.getInstance().initialize(context, "YOUR_LICENSE_ID_APP_DEBUG",
                    "debug.face-android", callback);
        }
    }

    /**
     * Only success moves the flow forward; initFailure leaves isSDKInit false, so onEnd is not
     * posted.
     */
    public IInitCallback callback = new IInitCallback() {
        @Override
        public void initSuccess() {
            setSDKInitReady();
        }

        @Override
        public void initFailure(int errCode, String errMsg) {

        }
    };

    /**
     * initLib calls this before initialize, so the SDK starts with this liveness list and these
     * thresholds.
     */
    private void setFaceConfig(boolean isDebug) {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(livenessList);
        config.setLivenessRandom(true);
        config.setBlurnessValue(0.5f);
        config.setBrightnessValue(40f);
        config.setHeadPitchValue(10);
        config.setHeadRollValue(10);
        config.setHeadYawValue(10);
        config.setMinFaceSize(200);
        config.setNotFaceValue(0.6f);
        config.setOcclusionValue(0.5f);

        config.setFaceDecodeNumberOfThreads(2);
        config.setSound(isDebug);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    /**
     * 权限都已经准备完毕
     */
    private void setPermissionReady() {
        isPermissionReady = true;
        // The intent must carry extras with an InitType stored under TYPE.
        InitType type = (InitType) context.getIntent().getExtras()
                .getSerializable(TYPE);
        initLib(type);

    }

    private void setSDKInitReady() {
        isSDKInit = true;

        postInit();
    }

    public void postInit() {

        // Called after the SDK is ready; permission is always set first in this flow, so both
        // flags are true here.
        if (isPermissionReady && isSDKInit) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onEnd();
                }
            });
        }
    }

}
