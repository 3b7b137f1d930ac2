/*
 * Reports whether an app is ready and whether it is downloading, with a progress value and the
 * AppConfigInfo it describes.
 */
package net.quaritor.snap.model;

import net.quaritor.snap.model.db.AppConfigInfo;

public class AppStatus {

    private boolean appInDownload;
    private int downloadProgress;
    private boolean appReady;
    private AppConfigInfo appConfigInfo;

    /**
     * Only readiness and config are set here; the download flag starts false and progress 0 until
     * their setters are called.
     */
    public AppStatus(boolean isAppReady, AppConfigInfo appConfigInfo) {
        this.appReady = isAppReady;
        this.appConfigInfo = appConfigInfo;
    }

    public AppConfigInfo getAppConfigInfo() {
        return this.appConfigInfo;
    }

    public int getDownloadProgress() {
        return this.downloadProgress;
    }

    public boolean isAppInDownload() {
        return this.appInDownload;
    }

    public boolean isAppReady() {
        return this.appReady;
    }

    public void setAppConfigInfo(AppConfigInfo appConfigInfo) {
        this.appConfigInfo = appConfigInfo;
    }

    public void setAppInDownload(boolean appInDownload) {
        this.appInDownload = appInDownload;
    }

    public void setAppReady(boolean appReady) {
        this.appReady = appReady;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }
}
