/*
 * Builds diagnostic report archives and uploads them over SFTP, both when an exception goes
 * uncaught and when asked to. Construction installs a process-wide uncaught-exception handler.
 * That handler turns the stack trace into text, waits for subscribeTo's upload job to finish, and
 * then passes the crash on to the handler that was installed before. subscribeTo enforces a
 * one-hour gate through ReportHelper. It then, on an IO coroutine, zips metadata, the report
 * directory and any stack trace, uploads the zip under a templated name and deletes it. Progress
 * strings go to uploadStatus, which getEvents exposes to collectors.
 */
package app.crashreport

import android.os.Build
import app.application.XTSApplication
import app.ipc.ReportMetadata
import app.log.Logger
import app.logging.SocketMethod
import app.storage.FileStore
import app.report.ReportHelper
import app.xts.XtsEventSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharedFlow
import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.sftp.SFTPClient
import net.schmizz.sshj.transport.TransportException
import net.schmizz.sshj.transport.verification.PromiscuousVerifier
import net.schmizz.sshj.userauth.UserAuthException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.util.zip.ZipOutputStream
import javax.inject.Inject
import javax.inject.Singleton

private const val TAG = "XTremeSocket"

@Singleton
class CrashReporter @Inject constructor(
    private val xtsApplication: XTSApplication,
    private val zipUtils: ZipUtils,
    private val mcUtils: McUtils
) :  XtsEventSource {
    private val dispatcher = Dispatchers.IO
    private val scope = CoroutineScope(dispatcher)
    private val paths = FileStore(xtsApplication.context)
    private val remotePath = "/XSight/XTSock/Android/${xtsApplication.context.packageName}/"
    /**
     * Captured before init replaces it, so crashes are still forwarded to whatever handler was
     * installed earlier.
     */
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    /**
     * With no replay and one buffer slot that drops the oldest value, tryEmit never suspends. A
     * collector that falls behind sees only the newest status, and late subscribers miss earlier
     * ones.
     */
    private val uploadStatus = kotlinx.coroutines.flow.MutableSharedFlow<String>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST
    )

    private val exceptionHandler = Thread.UncaughtExceptionHandler { thread, throwable ->
        Logger.error(TAG, "uncaughtExceptionHandler: Uncaught error occurred: $throwable")

        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter)

        throwable.printStackTrace(printWriter)
        // runBlocking keeps the crashing thread waiting until the upload job completes. When the
        // gate returns a null job, join is skipped and forwarding happens at once.
        kotlinx.coroutines.runBlocking  {
            var backgroundTask = subscribeTo(stringWriter.toString())
            backgroundTask?.join()
        }

        defaultHandler?.uncaughtException(thread, throwable)
    }

    /**
     * Installing the handler comes last, after ReportHelper is prepared and old reports are
     * cleared.
     */
    init {
        ReportHelper.prepare()
        FileStore(xtsApplication.context).clearOldReports()
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler)
    }

    override fun getEvents(): SharedFlow<String> {
        return uploadStatus
    }

    override fun subscribeTo(stacktrace: String): Job? {
        // Returns null without launching while ReportHelper reports that 3600000 ms have not yet
        // elapsed; the crash handler then has nothing to wait for.
        if(!ReportHelper.isTimeoutElapsed(3600000)) { // 1 hour
            Logger.warn(TAG, "uploadCrashReport: Upload blocked: timeout not complete")
            uploadStatus.tryEmit("Upload blocked, timeout active")
            return null
        }

        return scope.launch {
            // Locking on the TAG string covers the whole build, upload and delete sequence, so
            // concurrent launches do not write the same XTS_report.zip at once.
            synchronized(TAG) {
                ReportHelper.resetTimer()
                // A non-empty stack trace selects the XTS_Crash_ name template.
                var reportName = buildReportName(stacktrace.isNotEmpty())

                uploadStatus.tryEmit("Uploading XTS logs..")

                val file = createTempReportFile(stacktrace)
                if (file == null || !file.exists()) {
                    Logger.error(TAG, "uploadCrashReport: Failed to create report file!")
                    return@launch
                }

                uploadReportFile(file, reportName)
                cleanupTempFile(file)
            }
        }
    }

    /**
     * The archive always has the same name inside reportDir, so each call overwrites the previous
     * one. Returns null if the directory is missing or if anything throws while zipping.
     */
    fun createTempReportFile(stacktrace: String): File? {
        val reportDir = paths.reportDirectory()

        if (!reportDir.exists()) {
            Logger.error(TAG, "createTempReportFile: Failed to create directories")
            return null
        }

        val reportFile = File(reportDir, "XTS_report.zip")

        return try {
            ZipOutputStream(FileOutputStream(reportFile)).use { zip ->
                zipUtils.writeMetadata(zip, buildReportMetadata())
                zipUtils.addDirectory(zip, reportDir)
                if (stacktrace.isNotEmpty()) {
                    zipUtils.addText(zip, stacktrace)
                }
            }
            reportFile
        } catch (ex: Exception) {
            Logger.error(TAG, "createTempReportFile: Failed to create report file: $ex")
            null
        }
    }

    /**
     * Fills the six $n placeholders through ReportNameFormatter, then normalizes the result. When
     * mcUtils gives an empty deviceKey, ReportHelper's device id fills $2, and a null user name
     * leaves $5 empty, e.g. XTS_<time>_<key>_<product>_<serial>__<ver>.zip before normalizing.
     */
    private fun buildReportName(crash: Boolean): String {
        val reportFileTemplate = if (crash)
            "XTS_Crash_$1_$2_$3_$4_$5_$6.zip"
        else
            "XTS_$1_$2_$3_$4_$5_$6.zip"

        val info = mcUtils.info()
        val variables = mapOf(
            "$1" to ReportHelper.timestamp(),
            "$2" to info.deviceKey.ifEmpty { ReportHelper.deviceId(xtsApplication.context) },
            "$3" to ReportHelper.productName(),
            "$4" to ReportHelper.serialNumber(),
            "$5" to ReportHelper.userName(xtsApplication.context).orEmpty(),
            "$6" to "2025.1.0.76"
        )

        return ReportNameFormatter.normalize(
            ReportNameFormatter.fillTemplate(
                reportFileTemplate,
                variables
            )
        )
    }

    private fun buildReportMetadata(): ReportMetadata {
        val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
        val osVersion = "Android ${Build.VERSION.RELEASE}, SDK ${Build.VERSION.SDK_INT}"
        val info = mcUtils.info()

        return ReportMetadata(
            ReportHelper.hostAddress(),
            info.model(),
            info.serial(),
            ReportHelper.deviceId(xtsApplication.context),
            deviceModel,
            osVersion
        )
    }

    private fun cleanupTempFile(file: File) {
        if (!file.delete()) {
            Logger.warn(TAG, "uploadAndCleanupTempFile: Failed to delete temp report file")
        }
    }

    @SocketMethod
    fun uploadReportFile(file: File, reportName: String): Boolean {
        val uploadSuccessful = uploadToFtp(file.absolutePath, reportName)

        if (uploadSuccessful) {
            Logger.warn(TAG, "uploadCrashReport: Crash report $reportName was uploaded successfully")
            uploadStatus.tryEmit("XTS logs uploaded")
            return uploadSuccessful
        } else {
            Logger.warn(TAG, "uploadCrashReport: Failed to upload crash report $reportName")
            uploadStatus.tryEmit("Failed to upload XTS logs")
            ReportHelper.markUploadTime(0)
        }

        return uploadSuccessful
    }

    @SocketMethod
    fun uploadToFtp(filePath: String, reportName: String): Boolean {
        val ssh = SSHClient()
        var sftp: SFTPClient? = null
        // Starts true and is cleared only in the catch, so any thrown error yields false.
        var isUploaded = true
        try{
            ssh.addHostKeyVerifier(PromiscuousVerifier())
            val sftpServerConfig = ReportHelper.sftpServerConfig()
            // Without a returned config, connect is skipped and the later calls run on an
            // unconnected client; whatever they throw is caught as a failed upload.
            if (sftpServerConfig != null) {
                ssh.connect(sftpServerConfig.host(), sftpServerConfig.port())
            }
            ssh.authPassword(
                ReportHelper.credentials("H7hEDnV6awnSXDZ=", "TM77RdcUc5+gIWM="),
                ""
            )

            sftp = ssh.newSFTPClient()
            sftp.put(filePath, remotePath + reportName)
        } catch (e: Exception) {
            when(e) {
                is UserAuthException -> Logger.error(TAG, "uploadToFtp: UserAuth error ${e.message}")
                is TransportException -> Logger.error(TAG, "uploadToFtp: Transport error ${e.message}")
                is IOException -> Logger.error(TAG, "uploadToFtp: IO error ${e.message}")
                else -> Logger.error(TAG,"uploadToFtp: Unexpected error: ${e.message}")
            }
            isUploaded = false
        } finally {
            sftp?.close()
            ssh.disconnect()
        }
        return isUploaded
    }
}
