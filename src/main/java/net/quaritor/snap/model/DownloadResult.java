/*
 * Gson model of a download's outcome: the AppDownloadInfo or FileDownloadInfo involved, a file
 * path, a failure message, an ErrorCode and the server response code.
 */
package net.quaritor.snap.model;

import com.google.gson.annotations.SerializedName;

import dialogs.ErrorCode;

public class DownloadResult {

    /**
     * Keys here are camelCase and equal the field names.
     */
    @SerializedName("appDownloadInfo")
    private AppDownloadInfo appDownloadInfo;
    @SerializedName("failureMessage")
    private String failureMessage;
    @SerializedName("fileDownloadInfo")
    private FileDownloadInfo fileDownloadInfo;
    @SerializedName("filePath")
    private String filePath;
    @SerializedName("networkFailureCode")
    private ErrorCode networkFailureCode;
    /**
     * A primitive int, so a missing key reads as 0 rather than null.
     */
    @SerializedName("serverResponseCode")
    private int serverResponseCode;

    public AppDownloadInfo getAppDownloadInfo() {
        return this.appDownloadInfo;
    }

    public String getFailureMessage() {
        return this.failureMessage;
    }

    public FileDownloadInfo getFileDownloadInfo() {
        return this.fileDownloadInfo;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public ErrorCode getNetworkFailureCode() {
        return this.networkFailureCode;
    }

    public int getServerResponseCode() {
        return this.serverResponseCode;
    }

    public void setAppDownloadInfo(AppDownloadInfo appDownloadInfo) {
        this.appDownloadInfo = appDownloadInfo;
    }

    public void setFailureMessage(String failureMessage) {
        this.failureMessage = failureMessage;
    }

    public void setFileDownloadInfo(FileDownloadInfo fileDownloadInfo) {
        this.fileDownloadInfo = fileDownloadInfo;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setNetworkFailureCode(ErrorCode code) {
        this.networkFailureCode = code;
    }

    public void setServerResponseCode(int serverResponseCode) {
        this.serverResponseCode = serverResponseCode;
    }
}
