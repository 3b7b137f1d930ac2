package listeners;

import app.replication2.ReplicationInfo;

/** Told when the state of a data-source replication changes. */
public interface DataSourceReplicationListener {
    void onCustomReplicationChange(ReplicationInfo replicationInfo);
}
