package listeners;

import app.replication2.ReplicationErrorHolder;

/** Told when a data-source document pull has finished. */
public interface ReplicationPullListener {
    void onDataSourcePullStatus(ReplicationErrorHolder status);
}
