package listeners;

import app.replication2.ReplicationErrorWrapper;
import app.replication2.ReplicationPullMetaResult;
import pullstatus.PullAssetStatus;

/** Told when the meta step and the document step of one pull batch have finished. */
public interface PullBatchListener {
    void onPullBatchMetaComplete(ReplicationPullMetaResult status);

    void onPullBatchComplete(ReplicationErrorWrapper status, PullAssetStatus assetStatus);
}
