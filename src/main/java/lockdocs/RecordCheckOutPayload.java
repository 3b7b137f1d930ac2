package lockdocs;

/** The body of lockDocs/checkout: the record to lock, its current owner and whether a push is due. */
public class RecordCheckOutPayload {
    private String appId;
    private String appGuid;
    private String environmentId;
    private String recordId;
    private String lockOwner;
    private boolean pushRequired;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppGuid(String appGuid) {
        this.appGuid = appGuid;
    }

    public void setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setLockOwner(String lockOwner) {
        this.lockOwner = lockOwner;
    }

    public void setPushRequired(boolean pushRequired) {
        this.pushRequired = pushRequired;
    }
}
