package app.replication2;

import app.replication.entity.ReplicationMetaEntity;

/** The summary of one stored replication of a tenant, as the sync engine reports it. */
public class ReplicationRecord {
    private final ReplicationMetaEntity replication;

    public ReplicationRecord(ReplicationMetaEntity replication) {
        this.replication = replication;
    }
}
