package listeners;

import app.replication2.ReplicationMetaResult;

/** Told when the data-source meta pull has finished. */
public interface ReplicationMetaListener {
    void onDataSourceMetaStatus(ReplicationMetaResult status);
}
