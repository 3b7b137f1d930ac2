/*
 * Starts an SFTP server on a temp directory and points the uploader at it through the host and
 * port preferences. It checks that an uploaded report arrives byte for byte under
 * REMOTE_BASE_PATH, and that uploading a file that does not exist returns false.
 */
package net.quaritor.snap.ui.services

import android.app.Application
import app.crashreport.SftpServer
import java.io.File
import java.nio.file.Files
import net.quaritor.snap.utils.PreferenceUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnonymousFtpUploaderTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun debugReportReachesTheSftpServerNamedInTheSettings() {
        val root = Files.createTempDirectory("sftp")
        // The leading slash is trimmed so that resolve treats the path as relative to the server
        // root; an absolute path given to resolve would replace the root.
        val remoteDir = Files.createDirectories(root.resolve(AnonymousFtpUploader.REMOTE_BASE_PATH.trimStart('/')))
        val report = File.createTempFile("report", ".zip").apply { writeBytes(byteArrayOf(80, 75, 5, 6, 1, 2, 3)) }
        // use closes the server even when an assertion fails; commit writes host and port
        // synchronously, before the uploader is created.
        SftpServer(root).use { server ->
            PreferenceUtils.getDefaultPreferences(context).edit()
                .putString(AnonymousFtpUploader.PREF_HOST, server.host)
                .putInt(AnonymousFtpUploader.PREF_PORT, server.port).commit()
            val uploader = AnonymousFtpUploader(context)

            assertTrue(uploader.upload(report.path, "Snap_Android_2026.zip"))
            assertArrayEquals(report.readBytes(), Files.readAllBytes(remoteDir.resolve("Snap_Android_2026.zip")))

            // A report that isn't there is not uploaded.
            assertFalse(uploader.upload(File(report.parentFile, "missing.zip").path, "missing.zip"))
        }
    }
}
