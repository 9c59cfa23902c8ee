// Stand-in for the face SDK's result statuses (com.baidu.idl.face.platform.FaceStatusEnum).
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK,
    Error_DetectTimeout,
    Error_LivenessTimeout,
    Error_Timeout,
}
