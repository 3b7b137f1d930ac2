/*
 * Builds a debug report from the app's log folder and uploads it, running as a WorkManager worker.
 * doWork clears the old debug folder, flushes buffered logs, zips the log folder into a freshly
 * named file in the debug folder and passes that file to sendReport. sendReport uploads the file,
 * stores an info or error event log and shows a toast. It then broadcasts a LOAD_LOGS event
 * whichever way the upload went. The constructor fills the injected fields through the service
 * locator, so they are set before doWork runs.
 */
package net.quaritor.snap.ui.services;

import messaging.MessengerUtils;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.inject.Inject;

import registration.DeviceRegistrationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.quaritor.snap.R;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.logging.LoggingStorageUtils;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.StorageHelper;
import net.quaritor.snap.utils.UiHelper;
import net.quaritor.snap.utils.ZipUtils;

public class DebugReportJobIntentService extends Worker {

    /**
     * Used for the string resources in the report name and the toasts; it is injected separately
     * from the context passed to the constructor.
     */
    @Inject
    private Context context;
    @Inject
    private LoggingStorageUtils loggingStorageUtils;
    @Inject
    private EventLogsDaoHelper eventLogsDaoHelper;
    @Inject
    private StorageHelper storageHelper;
    @Inject
    private AnonymousFtpUploader reportUploader;
    @Inject
    private UiHelper uiHelper;
    @Inject
    private MessengerUtils messengerUtils;
    @Inject
    private DeviceRegistrationManager deviceRegistrationManager;

    public DebugReportJobIntentService(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // Deleting the whole debug folder first leaves only the new zip in it; mkdirs below
            // recreates the folder.
            deleteExistingReport();
            // Flushing before zipping writes buffered log entries into the files that get
            // archived.
            loggingStorageUtils.flushLogs();
            String debugReportName = buildReportFileName();
            Logger.logWithName("starting to prepare debug report", "DebugReportSending");
            String debugFolder = storageHelper.getDebugFolderPath();
            File debugFolderLocation = new File(debugFolder);
            debugFolderLocation.mkdirs();


            File logsDirectory = loggingStorageUtils.getLogFolder();
            File zipFile = new File(debugFolderLocation, debugReportName);
            try {
                // A zip failure is only logged and sendReport still runs on the same path; its
                // event message then records the current length, which is 0 if the file was never
                // created.
                ZipUtils.zipFolder(logsDirectory, zipFile);
            } catch (IOException e) {
                Logger.logError("[DebugReportJobIntentService][doWork] Error " + e);
            }
            sendReport(zipFile);
        } catch (Exception e) {
            Logger.logError("[DebugReportJobIntentService][doWork] Error " + e);
            return Result.failure();
        }

        return Result.success();
    }

    private void sendReport(File reportFile) {
        EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
        eventLogBuilder.setAppId(null);
        eventLogBuilder.setAppName(null);
        eventLogBuilder.setAppVersion(null);
        eventLogBuilder.setClassName("DebugReportJobIntentService");
        eventLogBuilder.setMethodName("askMcToUpload");
        eventLogBuilder.setWorkflowId(null);
        eventLogBuilder.setWorkflowName(null);
        eventLogBuilder.setThreadId(Thread.currentThread().getId());
        eventLogBuilder.setCategory(LogCategory.AGENT);
        eventLogBuilder.setMessage("debugReportFileName:" + reportFile.getName() + "; fileSize:" + reportFile.length());
        // The upload name is rebuilt with a fresh timestamp plus .zip, while the local file has no
        // extension. The two names can therefore differ by a second if the clock ticks between the
        // calls.
        String reportFileName = buildReportFileName() + ".zip";
        String deviceId = "UNKNOWN";
        // The upload result alone chooses the log level, the event key and the toast text; the
        // LOAD_LOGS event after the branch is sent in both cases.
        if (reportUploader.upload(reportFile.getPath(), reportFileName)) {
            eventLogBuilder.setLevel(LogLevel.INFO);
            EventLog eventLogItem = EventLog.createInfoEvent("el_debug_report_sent", deviceId, eventLogBuilder);
            eventLogsDaoHelper.saveLog(eventLogItem);
            uiHelper.showToast(context.getString(R.string.debug_report_success), Toast.LENGTH_SHORT);
        } else {
            eventLogBuilder.setLevel(LogLevel.ERROR);
            EventLog eventLogItem = EventLog.createErrorEvent("el_debug_report_failed", deviceId, eventLogBuilder);
            eventLogsDaoHelper.saveLog(eventLogItem);
            uiHelper.showToast(context.getString(R.string.debug_report_failure), Toast.LENGTH_SHORT);
        }
        messengerUtils.sendEvent("LOAD_LOGS");
    }

    @NonNull
    private String buildReportFileName() {
        Calendar c = Calendar.getInstance();
        // Produces an underscore-led stamp of year, month, day, hour, minute and second, using the
        // device's default time zone and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss");
        String timestamp = dateFormat.format(c.getTime());
        // The name is the app name, then _Android, then the timestamp, then an underscore from
        // formatting an empty string, so it always ends with "_".
        StringBuilder reportFileName = new StringBuilder(context.getString(R.string.app_name))
                .append("_Android").append(timestamp).append(String.format("_%s", ""));
        // Spaces, including any in the app name, become underscores; an app name of "A B" gives a
        // name starting "A_B_Android_".
        reportFileName = new StringBuilder(reportFileName.toString().replaceAll(" ", "_"));
        return reportFileName.toString();
    }

    private File resolveDebugFile(String fileName) {
        // The name is joined with a slash onto the logs directory, not onto the debug folder.
        return new File(storageHelper.getLogsDirectory() + "/" + fileName);
    }

    /**
     * Maps the log file names, in the order StorageHelper.sortByDate returns them, to File objects
     * under the logs directory.
     */
    private List<File> listDebugFiles() {
        List<File> files = new ArrayList<File>();
        for (String file : StorageHelper.sortByDate(storageHelper.listLogFiles())) {
            files.add(resolveDebugFile(file));
        }
        return files;
    }

    private void deleteExistingReport() {
        String debugFolder = storageHelper.getDebugFolderPath();

        File debugFolderF = new File(debugFolder);
        // Only an existing folder is deleted, so on a first run with no debug folder nothing
        // happens here.
        if (debugFolderF.exists())
            storageHelper.deleteDirectory(debugFolder);

    }

    /**
     * An existing path is returned as is, whatever its type. If creating a new file fails, the
     * error is logged and the File is still returned; a directory that mkdirs could not create is
     * returned without a log line.
     */
    private static File createFileOrFolder(String fileName, File containerPath, boolean isDir) {
        File file = new File(containerPath, fileName);
        if (!file.exists()) {
            if (!isDir) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Logger.logError("new file cannot be created :" + e);
                }
                return file;
            }
            if (file.mkdirs()) {
                Logger.logDebug("[DebugReportJobIntentService][createFileOrFolder]dir created");
            }
        }
        return file;
    }


    /**
     * Writes each listed file into one archive as an entry named by its file name only. Two files
     * with the same name in different folders therefore clash, and the resulting IOException is
     * logged.
     */
    private static File generateZip(List<File> files, String zipFile) {
        // List of files that needs to be archived
        FileInputStream fis = null;
        FileOutputStream fos = null;
        ZipOutputStream zipos = null;
        ZipEntry zipEntry = null;
        try {
            byte[] buffer = null;
            int len;
            fos = new FileOutputStream(zipFile);
            zipos = new ZipOutputStream(fos);

            for (File file : files) {
                fis = new FileInputStream(file);
                zipEntry = new ZipEntry(file.getName());
                zipos.putNextEntry(zipEntry);
                long size = file.length();
                // An empty buffer would make read() return 0 forever
                if (size > 8192 || size <= 0)
                    buffer = new byte[8192];
                else
                    buffer = new byte[(int) size];
                while ((len = fis.read(buffer)) != -1) {
                    zipos.write(buffer, 0, len);
                }
                zipos.closeEntry();
                fis.close();
            }
            zipos.close();
        } catch (FileNotFoundException ex) {
            Logger.logError("[DebugReportJobIntentService][generateZip] file not found exception" + ex);
        } catch (IOException ex) {
            Logger.logError("[DebugReportJobIntentService][generateZip] IO exception" + ex);
        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();
            } catch (IOException ex) {
                Logger.logError("[DebugReportJobIntentService][generateZip] found IO exception " + ex);
            }
        }
        return new File(zipFile);
    }

}
