package app.crashreport

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.application.XTSApplication
import app.log.Logger
import app.report.ReportHelper
import norvolin.DaggerAppComponent
import java.nio.file.Files
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.Preferences

@RunWith(RobolectricTestRunner::class)
class CrashReporterTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun uncaughtExceptionUploadsZippedLogsToTheSftpServer() {
        val root = Files.createTempDirectory("sftp")
        val remoteDir = root.resolve("XSight/XTSock/Android/${context.packageName}")
        Files.createDirectories(remoteDir)
        SftpServer(root).use { server ->
            XTSApplication.getFeature().xtsApplication().context = context
            // The process's reporter is made once, with the first test's Application and its folders; this
            // test's reporter is made for this Application, as the app's start makes it (installed last, it
            // handles the crash first).
            DaggerAppComponent.create().apply { xtsApplication().context = context }.xtsEventSource()
            Preferences.save(ReportHelper.SFTP_HOST, server.host)
            Preferences.save(ReportHelper.SFTP_PORT, server.port.toString())
            Logger.info("Test", "line before the crash").get()

            Thread.getDefaultUncaughtExceptionHandler()!!
                .uncaughtException(Thread.currentThread(), IllegalStateException("boom"))

            val reports = Files.list(remoteDir).use { it.toList() }
            assertEquals(1, reports.size)
            val name = reports.single().fileName.toString()
            assertTrue(name, name.startsWith("XTS_Crash_") && name.endsWith("_2025.1.0.76.zip"))
            ZipFile(reports.single().toFile()).use { zip ->
                val entries = zip.entries().toList().map { it.name }
                assertTrue(entries.toString(), "metadata.json" in entries)
                val stack = zip.getInputStream(zip.getEntry("stacktrace.txt")).bufferedReader().readText()
                assertTrue(stack.contains("boom"))
                assertEquals(1, entries.count { it.startsWith("logs/") })
            }

            // A second crash within the hour is not uploaded again.
            Thread.getDefaultUncaughtExceptionHandler()!!
                .uncaughtException(Thread.currentThread(), IllegalStateException("again"))
            assertEquals(1, Files.list(remoteDir).use { it.count() })
        }
    }
}
