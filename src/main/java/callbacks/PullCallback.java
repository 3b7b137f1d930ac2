package callbacks;

import app.replication2.ReplicationErrorWrapper;
import pullstatus.PullAssetStatus;

/** A specific-document pull that is told when its documents have been pulled. */
public interface PullCallback {
    void onPullStatus(ReplicationErrorWrapper result, PullAssetStatus assetStatus);
}
