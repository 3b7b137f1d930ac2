/*
 * Reports replication progress by deriving counts from a ReplicationStatusData. Completed and
 * failed counts are the sizes of its success and failed lists, parent plus asset. The total is the
 * size of the pending parent and asset lists, and pending is total minus completed. Each count
 * getter recomputes its value and caches it in a field. If the status data or a list is null, the
 * exception is logged and whatever the field then holds is returned.
 */
package app.replication2;

import java.util.List;

import net.quaritor.snap.utils.Logger;

public class ReplicationChangeEvent {
    private ReplicationMeta customReplicationMeta;
    private ReplicationStatusData customReplicationStatusData;
    private List<ReplicationError> customReplicationErrors;
    /**
     * Cached results of the count getters. They start at 0 and change only when the matching
     * getter is called.
     */
    private int pendingCount;
    private int completedCount;
    private int totalCount;
    private int failedCount;

    public int getCompletedCount() {
        try {
            // With 3 successful parent ids and 2 successful asset ids this gives 5. If the asset
            // list is null, the field keeps 3 and the exception is logged. If the status data is
            // null, the previous value is kept.
            this.completedCount = this.customReplicationStatusData.getSuccessParentDocs().size();
            this.completedCount += this.customReplicationStatusData.getSuccessAssetDocs().size();
        } catch (Exception e) {
            Logger.logException(
                    "[CustomReplicationChangeEvent][getCompletedCount] Exception while getting completed count",
                    e);
        }
        return this.completedCount;
    }

    public List<ReplicationError> getErrors() {
        return this.customReplicationErrors;
    }

    public ReplicationMeta getReplicationMeta() {
        return this.customReplicationMeta;
    }

    public ReplicationStatusData getStatusData() {
        return this.customReplicationStatusData;
    }

    public int getFailedCount() {
        try {
            // Same pattern as getCompletedCount: a null status data keeps the old value, and a
            // null asset list leaves only the parent count.
            this.failedCount = this.customReplicationStatusData.getFailedParentDocs().size();
            this.failedCount += this.customReplicationStatusData.getFailedAssetDocs().size();
        } catch (Exception e) {
            Logger.logException(
                    "[CustomReplicationChangeEvent][getFailedCount] Exception while getting failed count",
                    e);
        }
        return this.failedCount;
    }

    public int getPendingCount() {
        try {
            // Both getters refresh their own caches as a side effect. For example, 4 pending
            // parents plus 6 pending assets gives a total of 10; minus 5 completed, the result is
            // 5. Nothing clamps the result, so it is negative whenever completed exceeds total.
            this.pendingCount = (getTotalCount() - getCompletedCount());
        } catch (Exception e) {
            Logger.logException(
                    "[CustomReplicationChangeEvent][getPendingCount] Exception while getting pending count",
                    e);
        }
        return this.pendingCount;
    }

    public int getTotalCount() {
        try {
            // The total is taken from the pending parent and asset documents
            this.totalCount = this.customReplicationStatusData.getPendingDocs().getParentDocs().size();
            // ReplicationStatusData does not create its PendingDocs, so getPendingDocs can be null
            // here. The resulting exception is caught below and the previous total is returned.
            this.totalCount += this.customReplicationStatusData.getPendingDocs().getAssetDocs().size();
        } catch (Exception e) {
            Logger.logException(
                    "[CustomReplicationChangeEvent][getTotalCount] Exception while getting total count",
                    e);
        }
        return this.totalCount;
    }

    public void setErrors(List<ReplicationError> customReplicationErrors) {
        this.customReplicationErrors = customReplicationErrors;
    }

    public void setReplicationMeta(ReplicationMeta customReplicationMeta) {
        this.customReplicationMeta = customReplicationMeta;
    }

    public void setStatusData(
            ReplicationStatusData customReplicationStatusData) {
        this.customReplicationStatusData = customReplicationStatusData;
    }
}
