/*
 * Holds the metadata of one stored record as a plain mutable bean that callers fill through
 * setters and read back through getters, with no checks on any value. Several alias accessors
 * share one backing field, so a value written under one name is read under every other name of its
 * group. For example, after setFormGenyId("f1"), getFormId, getFormDataId and getFormDataGenyId
 * all return "f1". Fields left unset read as null for strings and lists, 0 for ints and false for
 * the delete flag.
 */
package records;

import java.util.List;

/**
 * The metadata of a stored app record or asset record: which tenant (device), app, environment,
 * form and version it belongs to, who made and changed it and when, and its lock and delete
 * state. Callers name some values in two ways (createdDate and createdOn; formId, formGenyId,
 * formDataId and formDataGenyId; deleted and deleteMarker): each group is one value.
 */
public class AppRecordMetaData {
    private String recordId;
    private String parentRecordId;
    /**
     * Kept as an int, so an app id that was never set reads as 0, not null.
     */
    private int appId;
    private String environmentId;
    private String deviceId;
    private String deviceAppId;
    private String appVersion;
    private String appVersionId;
    /**
     * The single backing field for formId, formGenyId, formDataId and formDataGenyId; whichever
     * setter runs last decides what all four getters return.
     */
    private String formId;
    private String keyName;
    private String sysId;
    private String dataKind;
    private String createdBy;
    private String modifiedBy;
    private String createdByUserId;
    private String modifiedByUserId;
    /**
     * Written only through setCreatedDate and read through both getCreatedOn and getCreatedDate.
     */
    private String createdOn;
    /**
     * Written only through setModifiedDate and read through both getModifiedOn and
     * getLastModifiedOn.
     */
    private String modifiedOn;
    /**
     * An int state that reads as 0 until setRecordState runs.
     */
    private int recordState;
    /**
     * The list reference is stored and returned as it is, so a caller who changes the list it
     * passed in or got back also changes this object's assignees.
     */
    private List<String> assignees;
    private boolean deleted;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getParentRecordId() {
        return parentRecordId;
    }

    public void setParentRecordId(String parentRecordId) {
        this.parentRecordId = parentRecordId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    public void setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceAppId(String deviceAppId) {
        this.deviceAppId = deviceAppId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersionId() {
        return appVersionId;
    }

    public void setAppVersionId(String appVersionId) {
        this.appVersionId = appVersionId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /**
     * Returns formId, so it matches getFormId whichever of the two form setters was used.
     */
    public String getFormGenyId() {
        return formId;
    }

    /**
     * Overwrites the same field as setFormId; calling setFormId("a") then setFormGenyId("b")
     * leaves every form getter returning "b".
     */
    public void setFormGenyId(String formGenyId) {
        this.formId = formGenyId;
    }

    public String getFormDataId() {
        return formId;
    }

    public String getFormDataGenyId() {
        return formId;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getDataKind() {
        return dataKind;
    }

    public void setDataKind(String dataKind) {
        this.dataKind = dataKind;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getCreatedByUserId() {
        return createdByUserId;
    }

    public void setCreatedByUserId(String createdByUserId) {
        this.createdByUserId = createdByUserId;
    }

    public String getModifiedByUserId() {
        return modifiedByUserId;
    }

    public void setModifiedByUserId(String modifiedByUserId) {
        this.modifiedByUserId = modifiedByUserId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getCreatedDate() {
        return createdOn;
    }

    public void setCreatedDate(String createdDate) {
        this.createdOn = createdDate;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public String getLastModifiedOn() {
        return modifiedOn;
    }

    /**
     * The only writer of modifiedOn, whose getters use the other name forms.
     */
    public void setModifiedDate(String modifiedDate) {
        this.modifiedOn = modifiedDate;
    }

    public int getRecordState() {
        return recordState;
    }

    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    public List<String> getAssignees() {
        return assignees;
    }

    public void setAssignees(List<String> assignees) {
        this.assignees = assignees;
    }

    /**
     * Reads the field that setDeleted writes, so the delete flag is set under one name and read
     * under another.
     */
    public boolean isDeleteMarker() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
