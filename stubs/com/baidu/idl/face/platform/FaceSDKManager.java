// Stand-in for the face SDK's manager (com.baidu.idl.face.platform.FaceSDKManager), which can't be
// had. Its licence check always refuses: initialize reports initFailure and no key, file, setting
// or class lets it pass, so no strategy (the detection engine) is ever handed out.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;
import com.baidu.idl.face.platform.ui.PermissionAndSDKInitManager;

public class FaceSDKManager {

    private static FaceSDKManager instance;

    private FaceConfig faceConfig = new FaceConfig();

    public static synchronized FaceSDKManager getInstance() {
        if (instance == null) {
            instance = new FaceSDKManager();
        }
        return instance;
    }

    /** Prepares the SDK for a later initialize; the stand-in has nothing to load. */
    public void preInit(PermissionAndSDKInitManager.InitType type, Context context) {
    }

    /** The licence is checked here and always refused. */
    public void initialize(Context context, String licenseId, String licenseFileName,
                           IInitCallback callback) {
        callback.initFailure(-1, "licence refused: " + licenseId);
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        faceConfig = config;
    }

    /** No licence, no engine: there is never a strategy to hand out. */
    public IDetectStrategy getDetectStrategyModule() {
        return null;
    }

    /** No licence, no engine: there is never a strategy to hand out. */
    public ILivenessStrategy getLivenessStrategyModule(ILivenessStrategyCallback callback) {
        return null;
    }

    public static synchronized void release() {
        instance = null;
    }
}
