/*
 * A push request body built through setters alone; nothing here reads the fields back, so the
 * fields themselves are the body's content. forceAccept stays false and every other field stays
 * null until it is set; recordsData carries the batch's app and asset records.
 */
package payload;

/** The body of push: the app, version, environment and form of a batch, and its records. */
public class SyncPayload {
    private String appId;
    private String appVersion;
    private String environmentId;
    private boolean forceAccept;
    private String formId;
    private RecordsData recordsData;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
    }

    public void setForceAccept(boolean forceAccept) {
        this.forceAccept = forceAccept;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setRecordsData(RecordsData recordsData) {
        this.recordsData = recordsData;
    }
}
