/*
 * Per-document outcome of replication: the documents still pending, plus the ids that succeeded
 * and failed, each split into parent and asset lists, and an error. ReplicationChangeEvent sums
 * the success lists for its completed count, the failed lists for its failed count and the pending
 * lists for its total.
 */
package app.replication2;

import java.util.ArrayList;
import java.util.List;

public class ReplicationStatusData {
    private ReplicationError customReplicationError;
    private PendingDocs customReplicationPendingDocs;
    private List<String> successParentDocs;
    private List<String> failedParentDocs;
    private List<String> successAssetDocs;
    private List<String> failedAssetDocs;

    /**
     * The four result lists start empty, but no PendingDocs is created. getPendingDocs therefore
     * returns null until setPendingDocs runs, and ReplicationChangeEvent.getTotalCount then logs
     * an exception instead of counting.
     */
    public ReplicationStatusData() {
        this.successParentDocs = new ArrayList();
        this.failedParentDocs = new ArrayList();
        this.successAssetDocs = new ArrayList();
        this.failedAssetDocs = new ArrayList();
    }

    public ReplicationError getError() {
        return this.customReplicationError;
    }

    public PendingDocs getPendingDocs() {
        return this.customReplicationPendingDocs;
    }

    /**
     * Each list getter returns the stored list itself, so adding ids to it changes this object
     * directly.
     */
    public List<String> getFailedAssetDocs() {
        return this.failedAssetDocs;
    }

    public List<String> getFailedParentDocs() {
        return this.failedParentDocs;
    }

    public List<String> getSuccessAssetDocs() {
        return this.successAssetDocs;
    }

    public List<String> getSuccessParentDocs() {
        return this.successParentDocs;
    }

    public void setError(ReplicationError customReplicationError) {
        this.customReplicationError = customReplicationError;
    }

    public void setPendingDocs(PendingDocs customReplicationPendingDocs) {
        this.customReplicationPendingDocs = customReplicationPendingDocs;
    }

    public void setFailedAssetDocs(List<String> failedAssetDocs) {
        this.failedAssetDocs = failedAssetDocs;
    }

    public void setFailedParentDocs(List<String> failedParentDocs) {
        this.failedParentDocs = failedParentDocs;
    }

    public void setSuccessAssetDocs(List<String> successAssetDocs) {
        this.successAssetDocs = successAssetDocs;
    }

    public void setSuccessParentDocs(List<String> successParentDocs) {
        this.successParentDocs = successParentDocs;
    }
}
