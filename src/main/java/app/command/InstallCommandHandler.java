/*
 * Handles Install commands, which among these handlers alone download the app before issuing a
 * command. execute stores the app, device and sync flag, picks a download URL and starts the
 * download with this object as the download callback. Progress, failure and success then arrive
 * through the callback methods, which read those stored fields. Success reports the Install
 * command through onCommandReady, while failure reports it through onCommandFailed and logs the
 * app name and version.
 */
package app.command;

import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import apps.AppInfo;
import exceptions.CommandException;
import messaging.MessengerUtils;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.model.DownloadResult;
import net.quaritor.snap.module.appsyncmanager.AppCommandAdapter;
import net.quaritor.snap.module.appsyncmanager.DownloadCallback;
import net.quaritor.snap.module.appsyncmanager.DownloadManager;
import net.quaritor.snap.module.appsyncmanager.InstallUrlHelper;
import net.quaritor.snap.module.taskmanager.InterruptionChecker;
import net.quaritor.snap.utils.Logger;

public class InstallCommandHandler extends CommandHandler implements DownloadCallback {
    public static final String TYPE = "Install";

    private final AppCommandAdapter adapter;
    private final DownloadManager downloadManager;
    private final InstallUrlHelper installUrlHelper;
    private final MessengerUtils messengerUtils;
    private final InterruptionChecker taskUtils;

    private final AppConfigDao appConfigDao;

    /**
     * Set by each execute and read by the callbacks; they hold the values of the latest execute
     * call.
     */
    private AppInfo appInfo;
    private String deviceId;
    private boolean isAppOnlySync;

    @Inject
    public InstallCommandHandler(AppCommandAdapter adapter,
                                 DownloadManager downloadManager,
                                 InterruptionChecker taskUtils,
                                 InstallUrlHelper installUrlHelper,
                                 MessengerUtils messengerUtils,
                                 AppConfigDao appConfigDao) {
        this.adapter = adapter;
        this.downloadManager = downloadManager;
        this.taskUtils = taskUtils;
        this.installUrlHelper = installUrlHelper;
        this.messengerUtils = messengerUtils;
        this.appConfigDao = appConfigDao;
    }

    private void startDownload(AppInfo appInfo, String deviceId, String urlAddress) throws InterruptedException {
        // Registered before the download starts so the manager reports back to this handler.
        downloadManager.setDownloadCallback(this);
        taskUtils.checkNotInterrupted();
        // True when the DAO already has an app detail for this app, device and environment; the
        // flag is passed on to the download manager.
        boolean hasAppDetail = appConfigDao.getAppDetailById(appInfo.getAppId(), deviceId, appInfo.getEnvironmentId()) != null;
        downloadManager.download(appInfo, deviceId, urlAddress, hasAppDetail);
    }

    @Override
    public void execute(AppInfo appInfo, String deviceId, boolean isAppOnlySync) throws InterruptedException {
        this.appInfo = appInfo;
        this.deviceId = deviceId;
        this.isAppOnlySync = isAppOnlySync;
        // The AppInfo download URL wins when non-null and non-empty; otherwise the helper derives
        // one, e.g. an empty download URL falls back to getInstallUrl.
        String urlAddress = appInfo.getDownloadUrl() == null || appInfo.getDownloadUrl().isEmpty() ? installUrlHelper.getInstallUrl(appInfo, deviceId) :
                appInfo.getDownloadUrl();

        if (urlAddress != null && !urlAddress.isEmpty()) {
            startDownload(appInfo, deviceId, urlAddress);
        } else {
            // With no usable URL the download is skipped and failure is reported directly, with a
            // null DownloadResult.
            onDownloadFailed(null);
        }
    }

    @Override
    public void onProgressUpdate(int appDownloadProgress) {
        Map<String, Object> messageMap = new ConcurrentHashMap<>();
        messageMap.put("deviceId", deviceId);
        messageMap.put("appId", appInfo.getAppId());
        messageMap.put("environmentId", appInfo.getEnvironmentId());
        messageMap.put("appDownloadProgress", appDownloadProgress);
        messengerUtils.sendMessage("SET_APP_DOWNLOAD_PROGRESS", messageMap);
    }

    @Override
    public void onDownloadFailed(DownloadResult downloadResponse) {
        try {
            AppCommand command = adapter.createCommand(appInfo, deviceId, TYPE);
            // The Install command is built from the stored app and device and reported through
            // onCommandFailed instead of onCommandReady.
            getListener().onCommandFailed(command);
        } catch (CommandException e) {
            Logger.logException("[InstallCommandHandler][onDownloadSuccess] exception while forming the command" + e.getMessage(), e);
        }
        // Sits after the try block, so it runs whether or not command creation succeeded;
        // downloadResponse itself is not read.
        Logger.logWithName(
                String.format("Unable to download app; App=%s; Version=%s",
                        appInfo.getAppName(),
                        appInfo.getAppVersion()
                ), "AppDownloadFailed");
    }

    @Override
    public void onDownloadSuccess(DownloadResult downloadResponse) throws InterruptedException {
        try {
            // check if thread was interrupted
            taskUtils.checkNotInterrupted();
            // Only CommandException is caught here; an InterruptedException from the check above
            // or from the listener propagates out of the callback.
            AppCommand command = adapter.createCommand(appInfo, deviceId, TYPE);
            getListener().onCommandReady(command, isAppOnlySync);
        } catch (CommandException e) {
            Logger.logException("[InstallCommandHandler][onDownloadSuccess] exception while forming the command" + e.getMessage(), e);
        }
    }
}
