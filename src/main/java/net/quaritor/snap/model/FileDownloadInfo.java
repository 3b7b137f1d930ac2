/*
 * Gson model of a file download: a source URL, a download location and a whiteList array of
 * strings.
 */
package net.quaritor.snap.model;

import com.google.gson.annotations.SerializedName;

public class FileDownloadInfo {

    @SerializedName("downloadLocation")
    private String downloadLocation;
    @SerializedName("url")
    private String url;
    /**
     * Null when the key is absent, so iterating it without a check throws NullPointerException.
     */
    @SerializedName("whiteList")
    private String[] whiteList;

    public String getDownloadLocation() {
        return this.downloadLocation;
    }

    public String getUrl() {
        return this.url;
    }

    public String[] getWhiteList() {
        return this.whiteList;
    }

    public void setDownloadLocation(String downloadLocation) {
        this.downloadLocation = downloadLocation;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWhiteList(String[] whiteList) {
        this.whiteList = whiteList;
    }
}
