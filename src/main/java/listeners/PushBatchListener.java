package listeners;

import app.replication2.ReplicationBundle;

/** Told when one push batch has finished. */
public interface PushBatchListener {
    void onPushBatchComplete(ReplicationBundle status);
}
