/*
 * Writes a device's formatted event log lines to a destination chosen by the worker's input: a
 * content URI opened in write mode when no file name is given, or a filesystem path otherwise. The
 * initializer injects the helpers, and this must finish before doWork uses them. After both
 * streams are closed, a toast with a branch-specific message is posted on the UI thread. The
 * returned Result comes from the base class's doWork.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.eventlogs

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.widget.Toast
import androidx.work.WorkerParameters
import com.google.inject.Inject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import net.quaritor.snap.R
import net.quaritor.snap.database.EventLogsDaoHelper
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.UiHelper

class DownloadEventLogsWorkRequest(context: Context, workerParameters: WorkerParameters) : LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var eventLogsDaoHelper: EventLogsDaoHelper

    @Inject
    private lateinit var uiHelper: UiHelper

    @Inject
    private lateinit var context: Context

    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }


    override fun doWork(): Result {
        val deviceId = getInputValue(Keys.deviceId) as String
        // A nullable fileName selects the destination: null means the output goes through the URI.
        val fileName = getInputValue(Keys.fileName) as String?
        val uri = getInputValue(Keys.uri) as Uri
        // All lines are fetched before any stream is opened, and each is written as-is with no
        // separator added between lines.
        val formattedLines = eventLogsDaoHelper.getFormattedEventLogs(deviceId)
        var outputStream: FileOutputStream? = null
        var parcelFileDescriptor: ParcelFileDescriptor? = null
        // Stays empty unless a branch sets it, and the catch clears it again, so an empty value
        // means no toast.
        var sMessage = ""
        try {
            if (fileName == null) {
                sMessage = context.getString(R.string.el_file_downloaded)
                parcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "w")
                // A null descriptor makes this throw; the handler below logs it and no toast is
                // shown.
                outputStream = FileOutputStream(parcelFileDescriptor!!.fileDescriptor)
            } else {
                sMessage = context.getString(R.string.el_check_downloads)
                val downloadFile = File(fileName)
                // createNewFile returns false for an existing file, which is then overwritten.
                if (downloadFile.createNewFile() || downloadFile.exists()) {
                    outputStream = FileOutputStream(downloadFile.absolutePath)
                }
            }
            // A null stream here skips writing but keeps the branch's message.
            if (outputStream != null) {
                for (formatted in formattedLines) {
                    outputStream.write(formatted.toByteArray())
                }
            }
        } catch (exception: Exception) {
            // Because Exception is caught, any resolver or file error takes this path, not only
            // IOException.
            sMessage = ""
            Logger.logException("[DownloadEventLogsWorkRequest][doWork] IOException while writing event logs", exception)
        } finally {
            try {
                // The stream is closed before its descriptor, and each close has its own try so
                // that one failure does not skip the other.
                outputStream?.close()
            } catch (exception: IOException) {
                Logger.logException("[DownloadEventLogsWorkRequest][doWork] IOException while writing event logs", exception)
            }

            try {
                parcelFileDescriptor?.close()
            } catch (exception: IOException) {
                Logger.logException("[DownloadEventLogsWorkRequest][doWork] IOException while writing event logs", exception)
            }
        }
        // A fixed copy of the final message for the lambda, which runs later on the UI thread.
        val message = sMessage
        runOnUiThread {
            // Shown only when writing succeeded; the text was chosen by branch before any
            // I/O.
            if (message.isNotEmpty()) uiHelper.showToastWithDuration(message, 0, Toast.LENGTH_LONG)
        }
        // The Result is decided by the base class, whether or not the write succeeded.
        return super.doWork()
    }
}
