/*
 * Exports the stored event logs of one device to a text file in app-private storage, then offers
 * that file through an email share intent. doInBackground fetches the formatted log lines, writes
 * them to a timestamped file under the eventLogs folder and stores that file in logFile.
 * onPostExecute reads logFile, so it depends on doInBackground having run first. The attachment is
 * exposed through a FileProvider content URI rather than a plain file path.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import registration.DeviceRegistrationManager;
import net.quaritor.snap.R;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.utils.CryptoUtils;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;

public class ShareEventLogsTask extends BackgroundTask<Void> {

    private static final String EVENT_LOGS_FOLDER = "eventLogs";
    private static final String DATE_FORMAT_PATTERN = "MM-dd-yyyy_HH-mm-ss";
    /**
     * Set only by doInBackground and read by onPostExecute; it stays null until the background
     * step runs.
     */
    private File logFile;
    private final String deviceId;
    private final EventLogsDaoHelper eventLogsDaoHelper;
    private final Context context;
    private final DeviceRegistrationManager deviceRegistrationManager;
    private final UiHelper uiHelper;

    public ShareEventLogsTask(final String deviceId,
                              final EventLogsDaoHelper eventLogsDaoHelper,
                              final Context context,
                              final DeviceRegistrationManager deviceRegistrationManager,
                              final UiHelper uiHelper) {
        this.deviceId = deviceId;
        this.eventLogsDaoHelper = eventLogsDaoHelper;
        this.context = context;
        this.deviceRegistrationManager = deviceRegistrationManager;
        this.uiHelper = uiHelper;
    }

    @Override
    public Void doInBackground() {

        final List<String> logs =  eventLogsDaoHelper.getFormattedEventLogs(deviceId);
        // The pattern is month-day-year, then hour-minute-second. Two exports within the same
        // second therefore produce the same path, which is why an existing file is deleted first.
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        Date date = new Date();
        final String fileName = context.getString(R.string.app_name) + context.getString(R.string.event_log_file_suffix) + dateFormat.format(date) + ".txt";
        FileOutputStream stream = null;
        final String filePath = context.getFilesDir().getAbsolutePath() + File.separator + EVENT_LOGS_FOLDER + File.separator + fileName;
        logFile = new File(filePath);
        if (logFile.exists()) {
            boolean isDeleted = logFile.delete();
            Logger.logDebug("Snap File Deletion Result " + isDeleted);
        }
        try {

            final File folder = logFile.getParentFile();
            // mkdirs also creates any missing ancestors. Its result is only logged; if it fails,
            // createNewFile below throws an IOException instead.
            if (folder != null && !folder.exists()) {
                boolean isMkdir = folder.mkdirs();
                Logger.logDebug("[ShareEventLogsTask][doInBackground] parent folder created: " + isMkdir);
            }

            boolean isFileCreated = logFile.createNewFile();
            // createNewFile returns false when the file already exists, and then nothing is
            // written. Lines are written back to back in UTF-8 with no separator added, so any
            // line breaks must already be in the formatted strings.
            if (isFileCreated) {

                stream = new FileOutputStream(logFile.getAbsolutePath());
                for (String log : logs) {
                    stream.write(log.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException exception) {
            Logger.logException("[ShareEventLogsTask][doInBackground] exception occured:",exception);
        } finally {
            try {
                // The stream is still null if the file was not created or opening it failed, so
                // close is attempted only on a stream that was opened.
                if (null != stream) {
                    stream.close();
                }
            } catch (IOException e) {
                Logger.logException("[ShareEventLogsTask][doInBackground] exception occured in finally:",e);
            }

        }
        return null;
    }

    @Override
    public void onPostExecute(final Void unused) {
        super.onPostExecute(unused);

        // The subject carries the device secret encrypted again through the el_mail_subject
        // format string, never the secret itself.
        final String encryptedSecretKey = deviceRegistrationManager.getSecretKey(deviceId);
        final String subjectId = CryptoUtils.encrypt(CryptoUtils.getKey(context), encryptedSecretKey);
        final String subject = String.format(context.getResources().getString(R.string.el_mail_subject), subjectId);
        final String body = context.getResources().getString(R.string.el_mail_body);

        // The authority is the package name plus ".provider", which must match a FileProvider
        // declared for the app. The file must also lie under a path that this provider exposes.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", logFile);
        String[] address = new String[1];
        address[0] = "";
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String type = context.getContentResolver().getType(uri);
        emailIntent.setType(type);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, address);
        // These grants let the receiving app open the content URI, which it could not otherwise
        // access.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            // startActivity throws when no app handles ACTION_SEND for this type. That case is
            // logged and reported to the user with a short toast.
            context.startActivity(emailIntent);
        } catch (Exception e) {
            Logger.logException("[ShareEventLogsTask][onPostExecute] exception observed", e);
            uiHelper.showToastResource(R.string.email_app_not_found,Toast.LENGTH_SHORT);
        }

    }

}
