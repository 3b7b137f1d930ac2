package net.quaritor.snap.ui.services;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.sftp.SftpClientFactory;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;

/**
 * Connection to SFTP server
 *
 */
public class SftpConnection {
    public static final String PROTOCOL_SFTP = "sftp";
    public static final String STRICT_HOST_KEY_NO = "no";
    private ChannelSftp channel = null;
    private Session session;

    /**
     * Connects to the specified host
     *
     * @return true if connected successfully
     * @see #disconnect()
     */
    public boolean connect(String host, String login, String password, int customPort) throws JSchException {
        if (channel != null || session != null) {
            disconnect();
        }

        final FileSystemOptions sftpOpts = new FileSystemOptions();

        try {
            final SftpFileSystemConfigBuilder configBuilder = SftpFileSystemConfigBuilder.getInstance();

            configBuilder.setStrictHostKeyChecking(sftpOpts, STRICT_HOST_KEY_NO);

            this.session = SftpClientFactory.createConnection(host, customPort, login.toCharArray(), password.toCharArray(), sftpOpts);
            this.session.setConfig("kex", "diffie-hellman-group1-sha1");

            Channel channel = session.openChannel(PROTOCOL_SFTP);
            channel.connect();
            this.channel = (ChannelSftp) channel;
        } catch (FileSystemException e) {
            e.printStackTrace();
        }

        return this.channel != null && this.channel.isConnected();
    }

    /**
     * Disconnects from the host
     */
    public void disconnect() {
        if (channel != null) channel.exit();
        if (session != null) session.disconnect();
        channel = null;
    }

    /**
     * Uploads a file to the SFTP server
     *
     * @param src    source file
     * @param target target remote location like (/test/targetFileNmae.txt)
     * @return true if successfully uploaded
     * @throws IOException if the local file cannot be opened or closed
     */
    protected boolean upload(String src, String target) throws IOException {
        boolean uploadSuccessful = false;
        FileInputStream fis = new FileInputStream(src);
        try {
            channel.put(fis, target);
            uploadSuccessful = true;
        } catch (SftpException e) {
            e.printStackTrace();
        } finally {
            fis.close();
        }
        return uploadSuccessful;
    }
}
