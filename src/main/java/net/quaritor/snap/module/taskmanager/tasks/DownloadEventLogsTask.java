/*
 * Exports one device's event logs to a file. doInBackground fetches the formatted entries from the
 * DAO, writes them either to a content URI or to a new file at a path, and records an outcome
 * message. onPostExecute then marks the task completed and shows that message as a toast, so
 * resultMessage carries the outcome from the background step to the post step.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.quaritor.snap.R;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;

public class DownloadEventLogsTask extends BackgroundTask<Void> {

    private final EventLogsDaoHelper eventLogsDaoHelper;
    private final String deviceId;
    private final String fileName;
    private final Context context;
    private final UiHelper uiHelper;
    private final Uri uri;

    /**
     * Set during doInBackground and empty until then. It is replaced by the failure message if any
     * exception is caught there.
     */
    private String resultMessage = "";

    public DownloadEventLogsTask(
            final Context context,
            final EventLogsDaoHelper eventLogsDaoHelper,
            final UiHelper uiHelper,
            final String deviceId,
            final String fileName,
            final Uri uri) {
        this.eventLogsDaoHelper = eventLogsDaoHelper;
        this.uiHelper = uiHelper;
        this.context = context;
        this.deviceId = deviceId;
        this.fileName = fileName;
        this.uri = uri;
    }

    @Override
    public Void doInBackground() {

        // The logs are read outside the try block, so an exception thrown here is not caught below
        // and propagates out of doInBackground.
        List<String> formattedEventLogs = eventLogsDaoHelper.getFormattedEventLogs(deviceId);

        FileOutputStream fileOutputStream = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {

            // A null fileName selects the URI branch, which opens the URI in write mode through
            // the content resolver. Otherwise fileName is treated as a file system path.
            if(fileName == null){

                resultMessage = context.getString(R.string.el_file_downloaded);

                parcelFileDescriptor =
                        context.getContentResolver().openFileDescriptor(uri, "w");

                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                fileOutputStream = new FileOutputStream(fileDescriptor);

            } else {

                resultMessage = context.getString(R.string.el_check_downloads);

                File file = new File(fileName);
                // createNewFile returns false when the file already exists. The stream then stays
                // null, so nothing is written.
                if (file.createNewFile()) {
                    fileOutputStream = new FileOutputStream(file.getAbsolutePath());
                }
            }

            if (fileOutputStream != null) {
                // Each entry's UTF-8 bytes are written exactly as they are, with no separator
                // added between entries.
                for (String log : formattedEventLogs) {
                    fileOutputStream.write((log.getBytes(StandardCharsets.UTF_8)));
                }
            }

        } catch (final Exception ioException) {
            // Any exception, not only IOException, ends up here. It overrides the message chosen
            // before the output was opened.
            resultMessage = context.getString(R.string.el_file_download_failed);
            Logger.logException(
                    "[DownloadEventLogsTask][doInBackground] IOException while writing event logs", ioException);
        } finally {
            // The stream is closed before the descriptor it wraps. Each close has its own catch,
            // so a failure closing the stream still lets the descriptor close.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ioException) {
                    Logger.logException(
                            "[DownloadEventLogsTask][doInBackground] IOException while writing event logs", ioException);
                }
            }

            if(parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ioException) {
                    Logger.logException(
                            "[DownloadEventLogsTask][doInBackground] IOException while writing event logs", ioException);
                }
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(final Void result) {
        super.onPostExecute(result);

        uiHelper.showToastWithDuration(resultMessage, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
    }
}
