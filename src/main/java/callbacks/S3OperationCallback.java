package callbacks;

import app.sync.ReplicationResult;

/** Receives the end of an asset upload or download. */
public interface S3OperationCallback {
    void onS3OperationComplete(ReplicationResult status);
}
