package net.quaritor.snap.module.appsyncmanager;

import com.google.inject.Inject;

import apps.AppInfo;
import net.quaritor.snap.model.AppDownloadInfo;
import net.quaritor.snap.utils.NetworkHelper;

/**
 * Downloads an app's package from the tenant's server into the app's download folder, telling the
 * callback set last of its progress and result.
 */
public class DownloadManager {

    private final NetworkHelper networkHelper;
    private DownloadCallback downloadCallback;

    @Inject
    public DownloadManager(NetworkHelper networkHelper) {
        this.networkHelper = networkHelper;
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    /** @param isAppUpdate true when the app is installed already, so the package updates it. */
    public void download(AppInfo appInfo, String deviceId, String url, boolean isAppUpdate) throws InterruptedException {
        AppDownloadInfo appDownloadInfo = new AppDownloadInfo();
        appDownloadInfo.setDeviceId(deviceId);
        appDownloadInfo.setAppId(appInfo.getAppId());
        appDownloadInfo.setEnvironmentId(appInfo.getEnvironmentId());
        appDownloadInfo.setAppVersionId(appInfo.getAppVersion());
        appDownloadInfo.setDownloadUrl(url);
        appDownloadInfo.setAppUpdate(isAppUpdate);
        networkHelper.downloadApp(appDownloadInfo, downloadCallback);
    }
}
