package net.quaritor.snap.ui.services;

public interface FileUploader {
    /**
     * Uploads file to the server
     *
     * @param srcFile     path of file to be uploaded
     * @param dstFileName file name to be saved on remote server
     */
    boolean upload(String srcFile, String dstFileName);
}
