/*
 * Receives an S3 upload outcome: success flag, error details, all uploaded files, or the failed
 * file.
 */
package net.quaritor.snap.module.cordova.networkplugin;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface S3Callback {
	void onS3OperationComplete(boolean isSuccess, int errorCode, @Nullable String errorMessage, @Nullable List<FileDetail> allFilesUploadResponseModel, @Nullable FileDetail failedFile);
}
