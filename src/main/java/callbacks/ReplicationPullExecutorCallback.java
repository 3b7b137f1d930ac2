package callbacks;

import app.replication2.ReplicationErrorWrapper;
import pullstatus.PullAssetStatus;

/** Receives the result of a pullAppDataDocJson request and the local asset paths it found. */
public interface ReplicationPullExecutorCallback {
    void onPullCompleted(ReplicationErrorWrapper result, PullAssetStatus assetStatus);
}
