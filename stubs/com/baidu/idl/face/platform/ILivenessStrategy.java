// Stand-in for the face SDK's liveness engine interface (com.baidu.idl.face.platform.ILivenessStrategy).
package com.baidu.idl.face.platform;

public interface ILivenessStrategy {
    void reset();
}
