/*
 * Drives the error screen's debug-report button against a local SFTP server and checks three
 * outcomes in turn. First a single .zip file appears in the upload folder, then the archive has
 * entries, then the device's event log records that the report was sent. The upload runs
 * asynchronously, so each check polls through EventLogsActivityTest.await, and the private list
 * helper reads the remote folder afresh on every poll.
 */
package net.quaritor.snap.ui.activities;

import static net.quaritor.snap.ui.activities.EventLogsActivityTest.await;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import app.crashreport.SftpServer;
import net.quaritor.snap.R;
import net.quaritor.snap.ui.EnrolledTenant;
import net.quaritor.snap.ui.services.AnonymousFtpUploader;
import net.quaritor.snap.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The error screen's "send debug report": the zipped logs reach the SFTP server named in the settings. */
@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sendDebugReportUploadsTheZippedLogs() throws Exception {
        // WorkManager is started and a device enrolled first, so the final check has a log under
        // "device-1" to look in.
        EnrolledTenant.startWorkManager();
        EnrolledTenant.enrol("device-1", null, "t", null);
        Path root = Files.createTempDirectory("sftp");
        // substring(1) drops the path's first character, a leading slash, so resolve nests the
        // folder under the temporary root and does not replace it with an absolute path.
        Path remoteDir = Files.createDirectories(root.resolve(AnonymousFtpUploader.REMOTE_BASE_PATH.substring(1)));
        try (SftpServer server = new SftpServer(root)) {
            // The uploader is pointed at the local server through the default preferences; commit
            // writes them synchronously, so they are in place before the click.
            PreferenceUtils.getDefaultPreferences(context).edit().putString(AnonymousFtpUploader.PREF_HOST, server.getHost())
                    .putInt(AnonymousFtpUploader.PREF_PORT, server.getPort()).commit();
            ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class).setup().get();
            screen.findViewById(R.id.btnSendDebugReport).performClick();

            await(() -> list(remoteDir).size() == 1);
            File report = list(remoteDir).get(0);
            assertTrue(report.getName(), report.getName().endsWith(".zip"));
            // The file can be listed before its bytes are written, so a non-zero length is awaited
            // before the zip is opened.
            await(() -> report.length() > 0);
            try (ZipFile zip = new ZipFile(report)) {
                assertTrue("the logs are in the report", zip.size() > 0);
            }
            String sent = context.getString(R.string.el_debug_report_sent);
            await(() -> EventLogsActivityTest.exported(EnrolledTenant.injector(), "device-1").stream().anyMatch(line -> line.contains(sent)));
        }
    }

    /**
     * Files.list holds a directory handle, which try-with-resources closes. Its checked
     * IOException is rethrown unchecked so the helper can be called inside an await lambda.
     */
    private static List<File> list(Path dir) {
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(Path::toFile).collect(Collectors.toList());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

