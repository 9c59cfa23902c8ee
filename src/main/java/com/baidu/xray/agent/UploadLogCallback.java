package com.baidu.xray.agent;

/**
 * Result of XraySDK.startUploadLog (the stored logs).
 */
public interface UploadLogCallback {
    void onSuccess();

    void onFailed(String message);

    /**
     * Out-of-memory is reported separately from onFailed.
     */
    void onOomError(String message);
}
