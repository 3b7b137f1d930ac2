package pullmeta;

/** The body of pullAppData: the app and environment whose records are wanted, after lastBatch. */
public class PullAppDataRequest {
    private String appId;
    private String appVersion;
    private String environmentId;
    private String lastBatch;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
    }

    public void setLastBatch(String lastBatch) {
        this.lastBatch = lastBatch;
    }
}
