/*
 * Tracks one app's package download for one device and environment. The three ids are fixed at
 * construction, while progress and the downloading and finished flags can change and start at 0
 * and false. No method links the flags: setting finished leaves downloading and progress as they
 * were.
 */
package apps;

/** The package download of one app of a tenant, as the catalogue shows it. */
public class DownloadProgress {

    private final String deviceId;
    private final int appId;
    private final String environmentId;
    private int progress;
    private boolean downloading;
    private boolean finished;

    public DownloadProgress(String deviceId, int appId, String environmentId) {
        this.deviceId = deviceId;
        this.appId = appId;
        this.environmentId = environmentId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getAppId() {
        return appId;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stores any int; nothing limits it to a 0 to 100 range.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
