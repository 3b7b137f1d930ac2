package app.sync;

/** One item of a getAssetPresignedUrl answer: an asset's presigned download URL, or that it needs no download. */
public class ResponseData {
    private String docId;
    private String url;
    private boolean noDownloadRequired;

    public String getUrl() {
        return url;
    }

    public boolean isNoDownloadRequired() {
        return noDownloadRequired;
    }
}
