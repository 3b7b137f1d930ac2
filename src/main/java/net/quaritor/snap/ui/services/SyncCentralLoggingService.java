/*
 * A background worker that builds a log report and uploads it. It copies the log snapshot,
 * optionally the device and tenant logs, and the logs of each requested app into a report folder,
 * zips it and enqueues an HTTP upload with itself as the callback. doWork sets deviceId, source,
 * apps and logEntry, and the later onSuccess or onFailure callbacks read them to record event
 * logs. Those records are per app for push-notification requests and a single entry plus toast
 * otherwise. Failed or rejected uploads are re-enqueued through WorkScheduler when the network is
 * available. Returning success from doWork means the upload was enqueued, not that it finished.
 */
package net.quaritor.snap.ui.services;

import preferences.AppSharedPreferences;

import messaging.MessengerUtils;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.logging.LoggingStorageUtils;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;
import net.quaritor.snap.utils.StorageHelper;
import net.quaritor.snap.utils.UiHelper;
import net.quaritor.snap.utils.WorkScheduler;
import net.quaritor.snap.utils.ZipUtils;

import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncCentralLoggingService extends Worker implements NetworkCallback {

    /**
     * These injected fields are filled in the constructor, so they are ready before doWork and the
     * network callbacks run.
     */
    @Inject
    private StorageHelper storageHelper;
    @Inject
    private LoggingStorageUtils loggingStorageUtils;
    @Inject
    private DeviceIdStore appConfig;
    @Inject
    private AppSharedPreferences appSharedPreferences;
    @Inject
    private UiHelper uiHelper;
    @Inject
    private EventLogsDaoHelper eventLogsDaoHelper;
    @Inject
    private MessengerUtils messengerUtils;
    @Inject
    private AppConfigDao appConfigDao;
    @Inject
    private NetworkHelper networkHelper;
    @Inject
    private Context context;
    @Inject
    private WorkScheduler workManagerHelper;
    @Inject
    private GlobalSettingsManager globalSettingsManager;
    /**
     * Stays null when the request JSON fails to parse before this key is read, and doWork then
     * returns failure.
     */
    private String deviceId = null;
    /**
     * One builder is reused for every event log of a run. It is created only once deviceId is
     * validated, and each use overwrites its level and message.
     */
    private EventLog.EventLogBuilder logEntry;
    /**
     * PUSH_NOTIFICATION selects per-app logging. Any other value, null included, selects a toast
     * and a single log entry.
     */
    private String source;
    /**
     * Replaced with a fresh list at the start of each doWork, and read again by the callbacks
     * after the upload.
     */
    private List<AppEntry> apps;

    public SyncCentralLoggingService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    /**
     * Records the failure, per app when the request came by push and as one entry with a toast
     * otherwise. It then always tries to schedule another upload.
     */
    private void reportFailure(String failureReason) {
        if (PUSH_NOTIFICATION.equals(source)) {
            for (AppEntry app : apps) {
                logEntry.setLevel(LogLevel.ERROR);
                logEntry.setMessage("appId :" + AppEntry.getAppId(app) + " ;environmentId :" + AppEntry.getEnvironmentId(app) + " ;reason : " + failureReason);
                // Integer.parseInt throws on an empty or non-numeric app id, and optString yields
                // "" when "AppId" is missing.
                AppConfigInfo config = appConfigDao.getAppDetailById(Integer.parseInt(AppEntry.getAppId(app)), deviceId, AppEntry.getEnvironmentId(app));
                eventLogsDaoHelper.saveLog(EventLog.createWithDetails("el_sync_app_dtls_fail", deviceId, logEntry, config.getName(), config.getVersion(), failureReason));
            }
        } else {
            uiHelper.showToastWithDuration(context.getString(R.string.el_sync_fail_toast), Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
            logEntry.setLevel(LogLevel.ERROR);
            logEntry.setMessage("logs sync failed :" + failureReason);
            eventLogsDaoHelper.saveLog(EventLog.createWithDetails("el_sync_fail_msg", deviceId, logEntry, failureReason));
        }
        retrySyncIfOnline();
    }

    /**
     * Only enqueues a new logs upload when the network is available. Offline, the failure is only
     * logged at debug level and no retry is scheduled.
     */
    private void retrySyncIfOnline() {
        if (globalSettingsManager.isNetworkAvailable()) {
            workManagerHelper.enqueueLogsUpload(context);
        } else
            Logger.logDebug("[SyncCentralLoggingService][sendLogsToSFTPServer] failed to send logs due to no internet.");
    }

    /**
     * The archive is sent without authentication on the device's server URL.
     */
    private NetworkRequest createUploadRequest(String deviceId, String url, File file) {
        NetworkRequest request = new NetworkRequest();
        request.setHttpMethod(HttpMethod.UPLOAD_EVENT_LOGS_POST);
        request.setUrl(url);
        request.setDeviceId(deviceId);
        request.setRequireAuth(false);
        request.setUploadFile(file);
        return request;
    }

    @Override
    public void onFailure(NetworkResponse networkResponse) {
        // A null response is ignored, so nothing is logged and no retry is made.
        if (networkResponse != null) {
            // For example, status 500 with message "Server Error" gives "500: Server Error", and
            // an empty or null message gives just "500".
            String failureReason = String.valueOf(networkResponse.getStatusCode());
            String responseMessage = networkResponse.getMessage();
            if (responseMessage != null && !responseMessage.isEmpty()) {
                failureReason += ": " + responseMessage;
            }
            reportFailure(failureReason);
        }

    }

    @Override
    public void onSuccess(NetworkResponse networkResponse) {
        if (networkResponse != null) {
            int statusCode = networkResponse.getStatusCode();
            // Only exactly 200 counts as success. Any other code outside the three below, such as
            // 201, goes to reportFailure and triggers a retry.
            if (statusCode == 200) {
                if (!PUSH_NOTIFICATION.equals(source)) {
                    uiHelper.showToastWithDuration(context.getString(R.string.el_sync_success_msg), Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
                    logEntry.setLevel(LogLevel.INFO);
                    logEntry.setMessage("logs sync success");
                    eventLogsDaoHelper.saveLog(EventLog.create("el_sync_success_msg", deviceId, logEntry));
                } else {
                    for (AppEntry app : apps) {
                        logEntry.setLevel(LogLevel.INFO);
                        logEntry.setMessage("appId :" + AppEntry.getAppId(app) + " ;environmentId :" + AppEntry.getEnvironmentId(app));
                        AppConfigInfo config = appConfigDao.getAppDetailById(Integer.parseInt(AppEntry.getAppId(app)), deviceId, AppEntry.getEnvironmentId(app));
                        eventLogsDaoHelper.saveLog(EventLog.create("el_sync_app_dtls_success", deviceId, logEntry, config.getName()));
                    }
                }
            } else if (statusCode == 404 || statusCode == 480 || statusCode == 481) {
                if (PUSH_NOTIFICATION.equals(source)) {
                    for (AppEntry app : apps) {
                        logEntry.setLevel(LogLevel.ERROR);
                        logEntry.setMessage("appId :" + AppEntry.getAppId(app) + " ;environmentId :" + AppEntry.getEnvironmentId(app) + " ;reason : " + statusCode);
                        AppConfigInfo config = appConfigDao.getAppDetailById(Integer.parseInt(AppEntry.getAppId(app)), deviceId, AppEntry.getEnvironmentId(app));
                        eventLogsDaoHelper.saveLog(EventLog.createWithDetails("el_sync_app_dtls_fail", deviceId, logEntry, config.getName(), config.getVersion(), String.valueOf(statusCode)));
                    }
                } else {
                    uiHelper.showToastWithDuration(context.getString(R.string.el_sync_fail_toast_specific), Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
                    logEntry.setLevel(LogLevel.ERROR);
                    logEntry.setMessage("logs sync failed :" + statusCode);
                    eventLogsDaoHelper.saveLog(EventLog.createWithDetails("el_sync_fail_msg_specific", deviceId, logEntry, String.valueOf(statusCode)));
                }
                retrySyncIfOnline();
            } else {
                reportFailure(String.valueOf(statusCode));
            }
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // Both keys come from the work request's input data, and message holds the JSON with
            // "apps", "deviceId" and "includeDeviceLogs".
            String message = getInputData().getString(REQUEST_MESSAGE);
            source = getInputData().getString(SOURCE);
            boolean addDeviceLogs = false;
            apps = new ArrayList<>();
            try {
                // Device details are logged first. Any failure here is only logged and does not
                // stop the sync.
                Logger.logWithName(context.getString(R.string.device_details, SnapUtils.getManufacturer(), SnapUtils.getModel(), SnapUtils.getTotalRam(context),
                        SnapUtils.getScreenSize(context), SnapUtils.getBrand(), SnapUtils.getBuildNumber(),
                        SnapUtils.getWebViewVersion(context), SnapUtils.getOsVersion(), SnapUtils.getScreenDensity(context)), "DeviceDetails");
            } catch (Exception e) {
                Logger.logException("[SyncCentralLoggingService][doWork] exception " + e.getMessage(), e);
            }
            try {
                JSONObject jsonObject = new JSONObject(message);
                // getString also accepts a real JSON array, returning its text, so "apps" may be
                // an array or a string holding one. A missing key throws and is caught below.
                JSONArray appList = new JSONArray(jsonObject.getString("apps"));

                for (int i = 0; i < appList.length(); i++) {
                    AppEntry app = new AppEntry();
                    AppEntry.setAppId(app, appList.getJSONObject(i).optString("AppId"));
                    AppEntry.setEnvironmentId(app, appList.getJSONObject(i).optString("EnvironmentId"));
                    apps.add(app);
                }

                deviceId = jsonObject.optString("deviceId");
                String optString = jsonObject.optString("includeDeviceLogs");
                // Only the exact text "True" enables device logs, so "true" or a missing key
                // leaves them out.
                addDeviceLogs = optString.equals("True");
            } catch (JSONException e) {
                Logger.logException("[SyncCentralLoggingService][doWork] error", e);
            }
            // A missing or empty device id ends the run with failure before any files are touched.
            if (deviceId != null && !deviceId.isEmpty()) {
                // Requests for a device that is not stored locally are rejected the same way.
                if (!appConfig.getStoredDeviceIds().contains(deviceId)) {
                    return Result.failure();
                }
                String tmpDebugLogsRelativePath = storageHelper.getDebugFolderPath();
                File tmpDebugLogsDir = new File(tmpDebugLogsRelativePath);
                tmpDebugLogsDir.mkdirs();

                File reportsDirectory = new File(tmpDebugLogsDir, "report");
                if (reportsDirectory.exists()) {
                    storageHelper.deleteDirectory(reportsDirectory.getAbsolutePath());
                }
                // The report folder is wiped and recreated, so files from an earlier run never
                // reach the new archive.
                reportsDirectory.mkdirs();

                logEntry = new EventLog.EventLogBuilder();
                logEntry.setDeviceId(null);
                logEntry.setAppId(null);
                logEntry.setEnvironmentId(null);
                logEntry.setClassName("SyncCentralLoggingService");
                logEntry.setMethodName("doWork");
                logEntry.setAppVersion(null);
                logEntry.setTag(null);
                logEntry.setThreadId(Thread.currentThread().getId());
                logEntry.setCategory(LogCategory.TENANT);

                try {
                    // Flushed before the snapshot directory is copied, so the copy is taken after
                    // the flush.
                    loggingStorageUtils.flushLogs();
                    File snapShotSource = new File(loggingStorageUtils.getSnapshotDirectory());
                    File snapShotDirectory = new File(reportsDirectory, "snapshot");
                    FileUtils.copyDirectory(snapShotSource, snapShotDirectory);
                    // Collect device logs
                    if (addDeviceLogs) {
                        File deviceLogsSource = new File(loggingStorageUtils.getDebugLogsDirectory());
                        // copyDirectoryToDirectory puts the source folder inside the target under
                        // its own name, rather than merging its contents.
                        FileUtils.copyDirectoryToDirectory(deviceLogsSource, reportsDirectory);
                        File tenantLogsSource = new File(loggingStorageUtils.getTenantLogsDirectory(deviceId));
                        File tenantLogsDirectory = new File(reportsDirectory, "tenantLogs");
                        tenantLogsDirectory.mkdirs();
                        FileUtils.copyDirectoryToDirectory(tenantLogsSource, tenantLogsDirectory);
                    }
                    for (AppEntry app : apps) {
                        // For device "D1" and app "12", logs go under report/appLogs/D1/12. The
                        // environment is not part of the path, so entries with the same app id but
                        // different environments share one folder.
                        File appLogsTarget = new File(reportsDirectory, "appLogs" + File.separator + deviceId + File.separator + AppEntry.getAppId(app));
                        appLogsTarget.mkdirs();
                        File appLogsSource = new File(loggingStorageUtils.getAppLogsDirectory(deviceId, AppEntry.getAppId(app), AppEntry.getEnvironmentId(app)));
                        FileUtils.copyDirectoryToDirectory(appLogsSource, appLogsTarget);
                    }

                    // The archive sits beside the report folder, not inside it, so it survives the
                    // folder's deletion below.
                    File reportsArchive = new File(tmpDebugLogsDir, deviceId + ".zip");
                    ZipUtils.zipFolder(reportsDirectory, reportsArchive);

                    // The server URL is joined directly to "Sync/PostDeviceLogs", so it must
                    // already end with a separator.
                    String url = appSharedPreferences.getServerUrl(deviceId) + "Sync/PostDeviceLogs";
                    // Only enqueues the upload. The result arrives later through onSuccess or
                    // onFailure on this instance, which use the fields set above.
                    networkHelper.enqueueUpload(createUploadRequest(deviceId, url, reportsArchive), this, reportsArchive);

                    // Remove the temporary report directory once the archive is handed to the uploader
                    if (reportsDirectory.exists()) {
                        // Deleted right after enqueueing. Only the zip archive is left for the
                        // uploader.
                        storageHelper.deleteDirectory(reportsDirectory.getAbsolutePath());
                    }
                } catch (IOException e) {
                    // Unlike the network callbacks, a copy or zip failure does not schedule a
                    // retry.
                    Logger.logException("[SyncCentralLoggingService][doWork] error", e);
                    if (PUSH_NOTIFICATION.equals(source)) {
                        for (AppEntry app : apps) {
                            logEntry.setLevel(LogLevel.ERROR);
                            logEntry.setMessage("appId :" + AppEntry.getAppId(app) + " ;environmentId :" + AppEntry.getEnvironmentId(app) + " ;reason : " + e.getMessage());
                            AppConfigInfo config = appConfigDao.getAppDetailById(Integer.parseInt(AppEntry.getAppId(app)), deviceId, AppEntry.getEnvironmentId(app));
                            eventLogsDaoHelper.saveLog(EventLog.createWithDetails("el_sync_app_dtls_fail", deviceId, logEntry, config.getName(), config.getVersion(), e.getMessage()));
                        }
                    } else {
                        uiHelper.showToastWithDuration(context.getString(R.string.el_sync_fail_toast), Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
                        logEntry.setLevel(LogLevel.ERROR);
                        logEntry.setMessage("logs sync failed " + e.getMessage());
                        eventLogsDaoHelper.saveLog(EventLog.createWithDetails("el_sync_fail_msg", deviceId, logEntry, e.getMessage()));
                    }
                }
                // Sent after both the enqueued path and the IO-failure path, so listeners reload
                // logs either way.
                messengerUtils.sendMessage("LOAD_LOGS");
                // Returned even after an IO failure, because that failure was already recorded as
                // an event log.
                return Result.success();
            }
            return Result.failure();
        } catch (Exception e) {
            // Catches anything else, including a NumberFormatException from an app id in the
            // IO-failure loop, and fails the work.
            Logger.logError("[SyncCentralLoggingService][doWork] Error " + e);
            return Result.failure();
        }
    }

    /**
     * Holds one app and environment pair from the request, read and written only through the
     * static helpers.
     */
    private static class AppEntry {
        private String appId;
        private String environmentId;

        static String getAppId(AppEntry a) {
            return a.appId;
        }

        static String getEnvironmentId(AppEntry a) {
            return a.environmentId;
        }

        static void setAppId(AppEntry a, String appId) {
            a.appId = appId;
        }

        static void setEnvironmentId(AppEntry a, String environmentId) {
            a.environmentId = environmentId;
        }
    }

    /**
     * Input-data keys read by doWork: the request JSON text and the source that selects per-app or
     * toast reporting.
     */
    public static final String REQUEST_MESSAGE = "requestMessage";
    public static final String SOURCE = "source";
    public static final String EVENT_LOGS = "eventLogs";
    public static final String PUSH_NOTIFICATION = "pushNotification";

}
