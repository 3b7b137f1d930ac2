package callbacks;

import app.replication2.ReplicationPullMetaResult;

/** Receives the result of a pullAppData request. */
public interface ReplicationPullMetaExecutorCallback {
    void onPullMetaCompleted(ReplicationPullMetaResult result);
}
