package listeners;

import app.replication2.ReplicationChangeEvent;

/** Told when an app-data replication run changes state (started, progress, stopped, failed). */
public interface ReplicationChangeListener {
    void onReplicationChange(ReplicationChangeEvent event);
}
