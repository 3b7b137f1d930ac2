/*
 * Exports a device's formatted event log lines to a timestamped text file under the app's private
 * files directory, then offers that file through a share intent. doWork builds the file name from
 * the app name, a suffix resource and the current time. It replaces any file at that path and
 * writes the lines, and on an IOException it returns early, so nothing is shared. shareLogFile
 * runs on the UI thread and reads the logFile field that doWork set. It exposes the file through a
 * FileProvider URI and puts an encrypted registration key in the subject.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.eventlogs

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.work.WorkerParameters
import com.google.inject.Inject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import net.quaritor.snap.R
import net.quaritor.snap.database.EventLogsDaoHelper
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.CryptoUtils
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.UiHelper
import registration.DeviceRegistrationManager

class ShareEventLogsWorkRequest(context: Context, workerParameters: WorkerParameters) : LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var eventLogsDaoHelper: EventLogsDaoHelper

    @Inject
    private lateinit var context: Context

    @Inject
    private lateinit var deviceRegistrationManager: DeviceRegistrationManager

    @Inject
    private lateinit var uiHelper: UiHelper

    /**
     * Set in doWork and read later by shareLogFile. It is null until doWork reaches the
     * assignment.
     */
    private var logFile: File? = null
    /**
     * The stamp has one-second resolution, so two runs within the same second build the same path,
     * and the later run deletes the earlier file.
     */
    private val dateFormatPattern = "MM-dd-yyyy_HH-mm-ss"
    /**
     * FileProvider.getUriForFile throws unless the provider is configured to serve this subfolder
     * of filesDir.
     */
    private val logDirectoryName = "eventLogs"

    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    override fun doWork(): Result {
        val deviceId = getInputValue(Keys.deviceId) as String
        val formattedLines = eventLogsDaoHelper.getFormattedEventLogs(deviceId)
        val dateFormat = SimpleDateFormat(dateFormatPattern)
        val now = Date()
        val logFileName = (context.getString(R.string.app_name)
            + context.getString(R.string.event_log_file_suffix)
            + dateFormat.format(now) + ".txt")
        val filePath = (context.filesDir.absolutePath + File.separator
            + logDirectoryName + File.separator + logFileName)
        logFile = File(filePath)
        // Deleting first lets createNewFile below return true for this path.
        if (logFile!!.exists()) {
            Logger.logDebug("[ShareEventLogsWorkRequest][doWork] Snap File Deletion Result " + logFile!!.delete())
        }
        try {
            val parentFolder = logFile!!.parentFile
            if (parentFolder != null && !parentFolder.exists()) {
                Logger.logDebug("[ShareEventLogsWorkRequest][doWork] parent folder created: " + parentFolder.mkdirs())
            }
            // A false return skips writing without throwing, so sharing still goes ahead.
            if (logFile!!.createNewFile()) {
                // use closes the stream even if a write throws, and that IOException reaches the
                // catch.
                FileOutputStream(logFile!!.absolutePath).use { outputStream ->
                    for (formatted in formattedLines) {
                        outputStream.write(formatted.toByteArray())
                    }
                }
            }
        } catch (ioexception: IOException) {
            Logger.logException("[ShareEventLogsWorkRequest][doWork] exception occured:", ioexception)
            // This early return skips sharing.
            return super.doWork()
        }
        runOnUiThread {
            // Skipped when writing threw; logFile is assigned above, so the !! in shareLogFile
            // does not throw for it.
            shareLogFile(this, deviceId)
        }
        return super.doWork()
    }

    private fun shareLogFile(request: ShareEventLogsWorkRequest, deviceId: String) {
        // The subject holds the registration key, encrypted with the key from CryptoUtils.getKey
        // and formatted into the subject string resource.
        val token = request.deviceRegistrationManager.getRegistrationKey(deviceId)
        val subjectId = CryptoUtils.encrypt(CryptoUtils.getKey(request.context),token)
        val text = String.format(request.context.resources.getString(R.string.el_mail_subject), subjectId)
        val body = request.context.resources.getString(R.string.el_mail_body)
        val logUri = FileProvider.getUriForFile(request.context,
            request.context.packageName + ".provider",
            request.logFile!!
        )

        // A single empty address leaves the recipient for the user to fill in.
        val recipients = arrayOf("")
        val sendIntent = Intent(Intent.ACTION_SEND)
        // startActivity requires this flag when the context is not an Activity.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // FileProvider derives the MIME type from the .txt extension.
        sendIntent.type = request.context.contentResolver.getType(logUri)
        sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients)
        // Lets the receiving app open the content URI without its own file access.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, text)
        sendIntent.putExtra(Intent.EXTRA_TEXT, body)
        sendIntent.putExtra(Intent.EXTRA_STREAM, logUri)
        try {
            request.context.startActivity(sendIntent)
        } catch (e: Exception) {
            // Any launch failure, such as no app handling ACTION_SEND, falls back to a short
            // toast.
            Logger.logException("[ShareEventLogsWorkRequest][onPostExecute] exception observed", e)
            request.uiHelper.showToastResource(R.string.email_app_not_found, Toast.LENGTH_SHORT)
        }
    }
}
