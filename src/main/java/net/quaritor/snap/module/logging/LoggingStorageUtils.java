package net.quaritor.snap.module.logging;

import com.google.inject.Inject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.quaritor.snap.utils.StorageHelper;

/**
 * Where log files live, under StorageHelper's logs directory: one diagnostic file a day for the
 * app in the device folder, and per tenant (device id) one file a day, with a folder per installed
 * web app. A log upload to a tenant copies the device folder and that tenant's folder, so the
 * device folder holds no tenant's logs.
 */
public class LoggingStorageUtils {

    private static final String DEVICE_FOLDER = "device";
    private static final String TENANTS_FOLDER = "tenants";
    private static final String APPS_FOLDER = "apps";
    private static final String SNAPSHOT_FOLDER = "snapshot";

    private final StorageHelper storageHelper;

    @Inject
    public LoggingStorageUtils(StorageHelper storageHelper) {
        this.storageHelper = storageHelper;
    }

    /** A day's file name, as LogWriter's clean-up reads it back (yyyy-MM-dd.txt). */
    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date) + ".txt";
    }

    public File getLogFolder() {
        return storageHelper.getLogsDirectory();
    }

    /**
     * Makes the log folder, its device folder and its snapshot folder ready to be read (for an
     * upload or a debug report). LogWriter flushes each line as it writes it, so nothing else is
     * pending.
     */
    public void flushLogs() {
        storageHelper.createDirectory(getDebugLogsDirectory());
        storageHelper.createDirectory(getSnapshotDirectory());
    }

    public String getDebugLogsDirectory() {
        return new File(getLogFolder(), DEVICE_FOLDER).getPath();
    }

    public String getSnapshotDirectory() {
        return new File(getLogFolder(), SNAPSHOT_FOLDER).getPath();
    }

    public String getTenantLogsDirectory(String deviceId) {
        // Events of no tenant (EventLogLogger passes a null device id for "UNKNOWN") go under "null".
        return new File(new File(getLogFolder(), TENANTS_FOLDER), String.valueOf(deviceId)).getPath();
    }

    public String getAppLogsDirectory(String deviceId, String appId, String environmentId) {
        return new File(new File(getTenantLogsDirectory(deviceId), APPS_FOLDER), appId + "_" + environmentId).getPath();
    }

    public File getDiagnosticLogFile(Date date) {
        return new File(getDebugLogsDirectory(), day(date));
    }

    public File getTenantLogFile(String deviceId, Date date) {
        return new File(getTenantLogsDirectory(deviceId), day(date));
    }

    public File getAppLogFile(String deviceId, String appId, String environmentId, Date date) {
        return new File(getAppLogsDirectory(deviceId, appId, environmentId), day(date));
    }

    /** Creates the log folder of a newly installed web app. */
    public void createAppLogStorage(String deviceId, String appId, String environmentId) {
        storageHelper.createDirectory(getAppLogsDirectory(deviceId, appId, environmentId));
    }

    public void deleteAppLogs(String deviceId, String appId, String environmentId) {
        storageHelper.deleteDirectory(getAppLogsDirectory(deviceId, appId, environmentId));
    }

    public void deleteDeviceLogs(String deviceId) {
        storageHelper.deleteDirectory(getTenantLogsDirectory(deviceId));
    }
}
