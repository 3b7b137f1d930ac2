/*
 * Per-replication metadata: an id, the ReplicationFilter it runs under, an int state, an error,
 * and the last timestamp and last batch strings. A new instance starts in the QUEUED state with
 * empty rather than null lastTimeStamp and lastBatch. Those two can therefore be read without a
 * null check until a setter stores null. ReplicationBatch and ReplicationChangeEvent each carry
 * one of these.
 */
package app.replication2;

import app.state.ReplicationState;

public class ReplicationMeta {
    private String replicationId;
    private ReplicationFilter customReplicationFilter;
    /**
     * Stores a ReplicationState id as an int. New instances start at QUEUED here, unlike the IDLE
     * default in ReplicationInfo.
     */
    private int customReplicationState = ReplicationState.QUEUED.getId();
    private ReplicationError customReplicationError;
    private String lastTimeStamp = "";
    private String lastBatch = "";

    public ReplicationError getError() {
        return this.customReplicationError;
    }

    public ReplicationFilter getFilter() {
        return this.customReplicationFilter;
    }

    public int getState() {
        return this.customReplicationState;
    }

    public String getLastBatch() {
        return this.lastBatch;
    }

    public String getLastTimeStamp() {
        return this.lastTimeStamp;
    }

    public String getReplicationId() {
        return this.replicationId;
    }

    public void setError(ReplicationError customReplicationError) {
        this.customReplicationError = customReplicationError;
    }

    public void setFilter(ReplicationFilter customReplicationFilter) {
        this.customReplicationFilter = customReplicationFilter;
    }

    public void setState(int customReplicationState) {
        this.customReplicationState = customReplicationState;
    }

    public void setLastBatch(String lastBatch) {
        this.lastBatch = lastBatch;
    }

    public void setLastTimeStamp(String lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    public void setReplicationId(String replicationId) {
        this.replicationId = replicationId;
    }
}
