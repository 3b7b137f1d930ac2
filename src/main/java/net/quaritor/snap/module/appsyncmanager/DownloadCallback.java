package net.quaritor.snap.module.appsyncmanager;

import net.quaritor.snap.model.DownloadResult;

/** Told the progress and outcome of an app package download (NetworkHelper.downloadApp). */
public interface DownloadCallback {
    void onDownloadSuccess(DownloadResult downloadResult) throws InterruptedException;

    void onDownloadFailed(DownloadResult downloadResult);

    /** Percent of the package written so far. */
    default void onProgressUpdate(int progress) {
    }
}
