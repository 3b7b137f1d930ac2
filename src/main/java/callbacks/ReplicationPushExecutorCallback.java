package callbacks;

import app.replication2.ReplicationBundle;

/** Receives the result of a push request. */
public interface ReplicationPushExecutorCallback {
    void onPushCompleted(ReplicationBundle result);
}
