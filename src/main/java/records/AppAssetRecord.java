package records;

import app.exif.AssetData;

/**
 * One asset record (a photo, file, signature ... that a form record refers to) as it is stored and
 * synced: its metadata, the asset's data, and its sync state. assetData, asset and assetInfo are
 * one value, as are revision and revId, pending and pendingSync, synced and everSync.
 */
public class AppAssetRecord {
    private String id;
    private AppRecordMetaData metaData = new AppRecordMetaData();
    private AssetData assetData;
    private String sequence;
    private String state;
    private String revision;
    private String pendingOperation;
    private boolean pendingSync;
    private boolean assetPendingSync;
    private boolean everSync;
    private boolean dirty;
    private boolean isNew;
    private boolean downloaded;

    public void setId(String id) {
        this.id = id;
    }

    public String getRecordId() {
        return metaData.getRecordId();
    }

    public String getAssetId() {
        return metaData.getRecordId();
    }

    public AppRecordMetaData getMetaData() {
        return metaData;
    }

    public AppRecordMetaData getMetadata() {
        return metaData;
    }

    public AppRecordMetaData getRecord() {
        return metaData;
    }

    public void setMetaData(AppRecordMetaData metaData) {
        this.metaData = metaData;
    }

    public void setDataKind(String dataKind) {
        metaData.setDataKind(dataKind);
    }

    public boolean isDeleted() {
        return metaData.isDeleteMarker();
    }

    public AssetData getAssetData() {
        return assetData;
    }

    public AssetData getAsset() {
        return assetData;
    }

    public AssetData getAssetInfo() {
        return assetData;
    }

    public void setAssetData(AssetData assetData) {
        this.assetData = assetData;
    }

    /** The kind of record (appData or assetData), kept in the metadata as its data kind. */
    public String getRecordType() {
        return metaData.getDataKind();
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRevId() {
        return revision;
    }

    public void setRevId(String revId) {
        this.revision = revId;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setPendingOperation(String pendingOperation) {
        this.pendingOperation = pendingOperation;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    public void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }

    public void setPending(boolean pending) {
        this.pendingSync = pending;
    }

    public boolean isAssetPendingSync() {
        return assetPendingSync;
    }

    public void setAssetPendingSync(boolean assetPendingSync) {
        this.assetPendingSync = assetPendingSync;
    }

    public boolean isEverSync() {
        return everSync;
    }

    public void setSynced(boolean synced) {
        this.everSync = synced;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /** Whether the asset's file is on this device: saved here, or pulled and downloaded (its local path is set). */
    public boolean isDownloaded() {
        return downloaded || assetData != null && assetData.getFullPath() != null && !assetData.getFullPath().isEmpty();
    }
}
