/*
 * Pairs a PullDataSourceMetaResponseDetails response with a ReplicationError, each null until set.
 * Nothing stops both being set or both staying null, so readers have to check each field.
 */
package app.replication2;

import app.replication.PullDataSourceMetaResponseDetails;

public class ReplicationMetaResult {
    private PullDataSourceMetaResponseDetails metaResponseDetails;
    private ReplicationError customReplicationError;

    public ReplicationError getError() {
        return this.customReplicationError;
    }

    public PullDataSourceMetaResponseDetails getMetaResponseDetails() {
        return this.metaResponseDetails;
    }

    public void setError(ReplicationError customReplicationError) {
        this.customReplicationError = customReplicationError;
    }

    public void setMetaResponseDetails(
            PullDataSourceMetaResponseDetails
                    metaResponseDetails) {
        this.metaResponseDetails = metaResponseDetails;
    }
}
