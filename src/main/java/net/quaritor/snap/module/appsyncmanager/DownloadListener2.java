package net.quaritor.snap.module.appsyncmanager;

import net.quaritor.snap.model.DownloadResult;

/** Told the outcome of a file download (NetworkHelper.downloadFile / downloadToUri). */
public interface DownloadListener2 {
    void onDownloadSuccess(DownloadResult downloadResult);

    void onDownloadFailed(DownloadResult downloadResult);
}
