// Stand-in for the face SDK's detection callback (com.baidu.idl.face.platform): the engine reports
// a status and, on success, the captured images as base64 by name.
package com.baidu.idl.face.platform;

import java.util.HashMap;

public interface IDetectStrategyCallback {
    void onDetectCompletion(FaceStatusEnum status, String message,
                            HashMap<String, String> base64ImageMap);
}
