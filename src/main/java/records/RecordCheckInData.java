/*
 * Carries one request to open a stored record for editing, from the caller that builds it to the
 * code that reports back through its RecordFetchCallback. The record id, tag, environment details
 * and callback are fixed when the object is built. The form id, replication id, lock owner and the
 * two flags are filled in later through setters. Until they are set they read as null or false.
 */
package records;

import environment.AppDeviceEnvironmentDetails;

/**
 * A request to edit a stored record: the record, where it belongs (also read as its device), the
 * replication of its form, the lock owner, whether local changes must be pushed first, and the
 * callback that is told the outcome.
 */
public class RecordCheckInData {
    /**
     * Final fields that are given only in the constructor and have no setters, so they stay the
     * same for the life of the request.
     */
    private final String recordId;
    private final String recordTag;
    private final AppDeviceEnvironmentDetails deviceEnvironmentDetails;
    private final RecordFetchCallback callback;
    /**
     * Mutable fields that read as null for strings and false for the flags until a setter runs, so
     * readers must handle the unset case.
     */
    private String formId;
    private String replicationId;
    private String lockOwner;
    private boolean pushRequired;
    private boolean allowEditOtherRecords;

    public RecordCheckInData(String recordId, String recordTag, AppDeviceEnvironmentDetails deviceEnvironmentDetails,
                             RecordFetchCallback callback) {
        this.recordId = recordId;
        this.recordTag = recordTag;
        this.deviceEnvironmentDetails = deviceEnvironmentDetails;
        this.callback = callback;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getRecordTag() {
        return recordTag;
    }

    public AppDeviceEnvironmentDetails getDeviceEnvironmentDetails() {
        return deviceEnvironmentDetails;
    }

    /**
     * Returns the same object as getDeviceEnvironmentDetails; both names read the one final field.
     */
    public AppDeviceEnvironmentDetails getDevice() {
        return deviceEnvironmentDetails;
    }

    public RecordFetchCallback getCallback() {
        return callback;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getReplicationId() {
        return replicationId;
    }

    public void setReplicationId(String replicationId) {
        this.replicationId = replicationId;
    }

    public String getLockOwner() {
        return lockOwner;
    }

    public void setLockOwner(String lockOwner) {
        this.lockOwner = lockOwner;
    }

    public boolean isPushRequired() {
        return pushRequired;
    }

    public void setPushRequired(boolean pushRequired) {
        this.pushRequired = pushRequired;
    }

    public boolean isAllowEditOtherRecords() {
        return allowEditOtherRecords;
    }

    public void setAllowEditOtherRecords(boolean allowEditOtherRecords) {
        this.allowEditOtherRecords = allowEditOtherRecords;
    }
}
