/*
 * Holds a form record's fields as plain mutable state, with no checks beyond the initial values.
 * Identity and kind are not stored here but read through metaData, so getRecordId, getAssetId and
 * getRecordType follow whatever AppRecordMetaData object is currently set. Getters hand out the
 * live list and map, and setters keep the passed reference, so a change made through either side
 * shows up in the record.
 */
package records;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quaritor.snap.model.multiformdata.AdditionalAssetInfo;
import net.quaritor.snap.model.multiformdata.WidgetData;

/**
 * One form record of a web app as it is stored on the device (as JSON in the record table) and
 * synced with the server: its metadata, the widget values, the assets it refers to, and its sync
 * state. The names callers use for one value (metaData, metadata, metaInfo, appMetaInfo and
 * recordMetaData; widgets and widgetDataList; assets, attachments and files; status and
 * statusId; revision and revId; pending and pendingSync; synced and everSync) each stand for one
 * field.
 */
public class AppRecordData {
    /**
     * Starts as an empty AppRecordMetaData so that the delegating methods below work on a fresh
     * record; after setMetaData(null) they would throw NullPointerException.
     */
    private AppRecordMetaData metaData = new AppRecordMetaData();
    /**
     * Widget values start as an empty list rather than null, so callers can add to getWidgets()
     * directly.
     */
    private List<WidgetData> widgets = new ArrayList<>();
    /**
     * Declared as HashMap rather than Map, so the alias getters and setAssetDataMap all use that
     * concrete type.
     */
    private HashMap<String, AdditionalAssetInfo> assets = new HashMap<>();
    private String documentId;
    private String formId;
    private String sysId;
    private String schemaVersion;
    private String sequence;
    /**
     * state and status are separate int fields with their own accessors, and both are 0 until set.
     */
    private int state;
    private String revision;
    private String updates;
    private String lockOwner;
    private String pendingOperation;
    private int status;
    private boolean pendingSync;
    private boolean everSync;

    public AppRecordMetaData getMetaData() {
        return metaData;
    }

    public AppRecordMetaData getMetadata() {
        return metaData;
    }

    public AppRecordMetaData getMetaInfo() {
        return metaData;
    }

    public AppRecordMetaData getAppMetaInfo() {
        return metaData;
    }

    public AppRecordMetaData getRecordMetaData() {
        return metaData;
    }

    public void setMetaData(AppRecordMetaData metaData) {
        this.metaData = metaData;
    }

    /**
     * getRecordId and getAssetId both return the metadata's record id, so the two names give the
     * same value; documentId is a separate field.
     */
    public String getRecordId() {
        return metaData.getRecordId();
    }

    public String getAssetId() {
        return metaData.getRecordId();
    }

    public void setDataKind(String dataKind) {
        metaData.setDataKind(dataKind);
    }

    public List<WidgetData> getWidgets() {
        return widgets;
    }

    public List<WidgetData> getWidgetDataList() {
        return widgets;
    }

    public void setWidgets(List<WidgetData> widgets) {
        this.widgets = widgets;
    }

    public void setWidgetDataList(List<WidgetData> widgets) {
        this.widgets = widgets;
    }

    public HashMap<String, AdditionalAssetInfo> getAssets() {
        return assets;
    }

    public HashMap<String, AdditionalAssetInfo> getAttachments() {
        return assets;
    }

    public HashMap<String, AdditionalAssetInfo> getFiles() {
        return assets;
    }

    public void setAssetDataMap(HashMap<String, AdditionalAssetInfo> assets) {
        this.assets = assets;
    }

    /**
     * getId returns documentId, not the record id held in metaData, so the two ids can differ.
     */
    public String getId() {
        return documentId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    /** The kind of record (appData or assetData), kept in the metadata as its data kind. */
    public String getRecordType() {
        return metaData.getDataKind();
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(String schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    /**
     * setRevId writes the revision field, so getRevision returns whatever either setter stored
     * last.
     */
    public void setRevId(String revId) {
        this.revision = revId;
    }

    public String getUpdates() {
        return updates;
    }

    public void setUpdates(String updates) {
        this.updates = updates;
    }

    public String getLockOwner() {
        return lockOwner;
    }

    public void setPendingOperation(String pendingOperation) {
        this.pendingOperation = pendingOperation;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusId() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusId(int status) {
        this.status = status;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    public void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }

    /**
     * setPending and setPendingSync write the same flag, so the last call wins, and isPendingSync
     * reads it.
     */
    public void setPending(boolean pending) {
        this.pendingSync = pending;
    }

    public boolean isEverSync() {
        return everSync;
    }

    public void setEverSync(boolean everSync) {
        this.everSync = everSync;
    }

    /**
     * setSynced and setEverSync both assign everSync, the value that isEverSync returns.
     */
    public void setSynced(boolean synced) {
        this.everSync = synced;
    }
}
