package net.quaritor.snap.module.customfont;

/** Told when the font files of a tenant's apps have been downloaded, or not. */
public interface FontDownloadCallback {

    void onDownloadComplete(boolean isSuccess, int httpStatusCode);
}
