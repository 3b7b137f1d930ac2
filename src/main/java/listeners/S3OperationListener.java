package listeners;

import app.sync.ReplicationResult;

/** Told when an asset upload or download of a replication run has finished. */
public interface S3OperationListener {
    void onS3OperationComplete(ReplicationResult status);
}
