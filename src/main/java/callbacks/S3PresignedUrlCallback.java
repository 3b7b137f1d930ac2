package callbacks;

import app.sync.ServiceResponse;

/** Receives the presigned asset URLs that getAssetPresignedUrl returned, or the error code. */
public interface S3PresignedUrlCallback {
    void onPresignedUrlFetched(boolean isSuccess, ServiceResponse response, int errorCode);
}
