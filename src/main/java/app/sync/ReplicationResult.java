/*
 * Mutable result record for one replication step: a success flag, the id and path of the asset
 * involved, and optional ReplicationMeta and ReplicationError objects. It has no serialization
 * annotations; callers fill and read it through accessors.
 */
package app.sync;

import app.replication2.ReplicationError;
import app.replication2.ReplicationMeta;

/**
 * Generic class holding replication results
 *
 */
public class ReplicationResult {

    /**
     * Defaults to false, so a result counts as failed until setSuccess(true) is called.
     */
    private boolean success;
    private String assetId;
    private String assetPath;
    /**
     * Both custom objects start null, and nothing here ties them to the success flag, so callers
     * check each one separately.
     */
    private ReplicationMeta customReplicationMeta;
    private ReplicationError customReplicationError;

    public String getAssetId() {
        return assetId;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public ReplicationError getCustomReplicationError() {
        return customReplicationError;
    }

    public ReplicationMeta getCustomReplicationMeta() {
        return customReplicationMeta;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public void setCustomReplicationError(ReplicationError customReplicationError) {
        this.customReplicationError = customReplicationError;
    }

    public void setCustomReplicationMeta(ReplicationMeta customReplicationMeta) {
        this.customReplicationMeta = customReplicationMeta;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
