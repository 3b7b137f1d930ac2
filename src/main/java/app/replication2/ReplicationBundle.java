/*
 * Groups one replication step's batch, status data and error in a single object. No constructor
 * fills them, so each getter returns null until its setter runs. Nothing here keeps the three
 * consistent with one another.
 */
package app.replication2;

public class ReplicationBundle {
    private ReplicationBatch customReplicationBatch;
    private ReplicationStatusData customReplicationStatusData;
    private ReplicationError customReplicationError;

    public ReplicationBatch getBatch() {
        return this.customReplicationBatch;
    }

    public ReplicationError getError() {
        return this.customReplicationError;
    }

    public ReplicationStatusData getStatusData() {
        return this.customReplicationStatusData;
    }

    public void setBatch(ReplicationBatch customReplicationBatch) {
        this.customReplicationBatch = customReplicationBatch;
    }

    public void setError(ReplicationError customReplicationError) {
        this.customReplicationError = customReplicationError;
    }

    public void setStatusData(ReplicationStatusData customReplicationStatusData) {
        this.customReplicationStatusData = customReplicationStatusData;
    }
}
