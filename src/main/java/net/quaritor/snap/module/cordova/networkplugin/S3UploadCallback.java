/*
 * Receives one file's S3 upload result: success flag, error code and message, and file.
 */
package net.quaritor.snap.module.cordova.networkplugin;

import org.jetbrains.annotations.Nullable;

public interface S3UploadCallback {
    void onS3OperationComplete(boolean isSuccess, int errorCode, @Nullable String errorMessage, @Nullable FileDetail fileUploadResponseModel);
}
