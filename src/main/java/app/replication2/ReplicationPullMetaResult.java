/*
 * Pairs PullMetaResponseData with a ReplicationError, both null until set. It has the same shape
 * as ReplicationMetaResult but holds a different response type, and nothing ties its two fields
 * together.
 */
package app.replication2;

import app.pullmeta.PullMetaResponseData;

public class ReplicationPullMetaResult {
    private PullMetaResponseData customReplicationPullMetaResponseData;
    private ReplicationError customReplicationError;

    public ReplicationError getError() {
        return this.customReplicationError;
    }

    public PullMetaResponseData getPullMetaResponseData() {
        return this.customReplicationPullMetaResponseData;
    }

    public void setError(ReplicationError customReplicationError) {
        this.customReplicationError = customReplicationError;
    }

    public void setPullMetaResponseData(
            PullMetaResponseData customReplicationPullMetaResponseData) {
        this.customReplicationPullMetaResponseData = customReplicationPullMetaResponseData;
    }
}
