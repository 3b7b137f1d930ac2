package net.quaritor.snap.ui.services;

import com.google.inject.Inject;
import com.jcraft.jsch.JSchException;

import java.io.IOException;

import net.quaritor.snap.utils.Logger;

public class AnonymousFtpUploader implements FileUploader {
    public static final String REMOTE_BASE_PATH = "/SNap/Android";
    private static final String HOST = "sftp.uploads.example";
    private static final String USER = "upload-user";
    private static final int PORT = 22;
    private static final String SEPARATOR = "/";

    @Inject
    public AnonymousFtpUploader() {
    }

    @Override
    public boolean upload(String srcFile, String dstFileName) {
        SftpConnection connection = new SftpConnection();
        try {
            if (connection.connect(HOST, USER, "", PORT)) {
                return connection.upload(srcFile, REMOTE_BASE_PATH + SEPARATOR + dstFileName);
            }
        } catch (IOException e) {
            Logger.logError("[AnonymousFtpUploader][upload] Exception while IO - " + e.getMessage());
        } catch (JSchException e) {
            Logger.logError("[AnonymousFtpUploader][upload] Exception in JSchException - " + e.getMessage());
        }
        return false;
    }
}
