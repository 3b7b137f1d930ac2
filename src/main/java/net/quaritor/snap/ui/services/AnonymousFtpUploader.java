/*
 * Uploads a local file over SFTP into the fixed remote folder REMOTE_BASE_PATH and reports success
 * as a boolean. Host and port come from the default preferences when PREF_HOST or PREF_PORT is
 * set, otherwise from HOST and PORT. Connecting and uploading happen through SftpConnection, and
 * the connection is closed afterwards whatever the outcome.
 */
package net.quaritor.snap.ui.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.jcraft.jsch.JSchException;

import java.io.IOException;

import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.PreferenceUtils;

public class AnonymousFtpUploader implements FileUploader {
    /**
     * The remote path is this base, SEPARATOR and the destination name; for example, "r.zip"
     * becomes "/SNap/Android/r.zip".
     */
    public static final String REMOTE_BASE_PATH = "/SNap/Android";
    private static final String HOST = "sftp.uploads.example";
    private static final String USER = "upload-user";
    private static final int PORT = 22;
    private static final String SEPARATOR = "/";
    /** Settings (default preferences) that point the upload at another server than HOST:PORT. */
    public static final String PREF_HOST = "debugReportSftpHost";
    /**
     * Read with getInt, so a value stored under this key must be an int.
     */
    public static final String PREF_PORT = "debugReportSftpPort";

    private final Context context;

    @Inject
    public AnonymousFtpUploader(Context context) {
        this.context = context;
    }

    @Override
    public boolean upload(String srcFile, String dstFileName) {
        SftpConnection connection = new SftpConnection();
        try {
            SharedPreferences settings = PreferenceUtils.getDefaultPreferences(context);
            // When connect returns false, no upload is tried and the method falls through to
            // return false.
            if (connection.connect(settings.getString(PREF_HOST, HOST), USER, "", settings.getInt(PREF_PORT, PORT))) {
                return connection.upload(srcFile, REMOTE_BASE_PATH + SEPARATOR + dstFileName);
            }
        } catch (IOException e) {
            Logger.logError("[AnonymousFtpUploader][upload] Exception while IO - " + e.getMessage());
        } catch (JSchException e) {
            Logger.logError("[AnonymousFtpUploader][upload] Exception in JSchException - " + e.getMessage());
        } finally {
            // Runs after success, failure or a caught exception, so the channel and session opened
            // by connect are closed in every case.
            connection.disconnect();
        }
        return false;
    }
}
