/*
 * Gathers the app id, app guid, environment id and record id that identify one record at check-in;
 * callers fill it through the setters, and no getter reads the values back.
 */
package lockdocs;

/** The body of lockDocs/checkin: the record whose lock is released. */
public class RecordCheckInPayload {
    private String appId;
    private String appGuid;
    private String environmentId;
    private String recordId;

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
}
