/*
 * Receives the outcome of one file upload: success, or failure with a message.
 */
package com.baidu.xray.agent;

/**
 * Result of XraySDK.startUploadFile.
 */
public interface UploadFileCallback {
    void onSuccess();

    void onFailed(String message);
}
