/*
 * Keeps a tenant's custom font files in step with its installed apps. After an install, the fonts
 * named in the app's stored details become that app's font rows and get downloaded. After a sync,
 * fonts no app uses are deleted and the rest are fetched. Both paths end in downloadPendingFonts,
 * which reads the rows still marked not downloaded, asks FontPresignedUrlManager for their file
 * addresses, downloads each file into the font's path and records per font face whether every file
 * arrived. The callback gets the overall outcome and the response code.
 */
package net.quaritor.snap.module.customfont;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.database.entity.AppFontDetailsEntity;
import appmodel.AppDetailInfo;
import exceptions.DatabaseException;
import customfont.CustomFontPresignedURLResponseFontFaces;
import customfont.CustomFontPresignedURLResponseFontFiles;
import font.FontDetails;
import font.FontFace;
import net.quaritor.snap.database.FontDetailsHelper;
import net.quaritor.snap.model.DownloadResult;
import net.quaritor.snap.model.FileDownloadInfo;
import net.quaritor.snap.module.appsyncmanager.DownloadListener2;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.StorageHelper;

/**
 * Custom fonts of a tenant's apps: records the fonts an installed app's details name, asks the
 * server for the download addresses of the fonts not yet on the device (FontPresignedUrlManager)
 * and downloads their files into the tenant's fonts folder.
 */
public class FontDownloadHelper {

    private final FontDetailsHelper fontDetailsHelper;
    private final FontPresignedUrlManager fontPresignedUrlManager;
    private final NetworkHelper networkHelper;
    private final StorageHelper storageHelper;
    private final GsonHelper gsonHelper;

    /**
     * Built by Guice injection; every collaborator is supplied from outside.
     */
    @Inject
    public FontDownloadHelper(FontDetailsHelper fontDetailsHelper, FontPresignedUrlManager fontPresignedUrlManager,
                              NetworkHelper networkHelper, StorageHelper storageHelper, GsonHelper gsonHelper) {
        this.fontDetailsHelper = fontDetailsHelper;
        this.fontPresignedUrlManager = fontPresignedUrlManager;
        this.networkHelper = networkHelper;
        this.storageHelper = storageHelper;
        this.gsonHelper = gsonHelper;
    }

    /** After an app's install: its fonts become the latest ones of the app and are downloaded. */
    public void downloadAppLevelFonts(String deviceId, int appId, String environmentId, FontDownloadCallback callback) throws DatabaseException {
        // The app details are read from the stored file and parsed from JSON; when there is no
        // details object or no font families, the list stays empty.
        AppDetailInfo appDetailInfo = gsonHelper.fromJson(storageHelper.readAppDetailsFile(deviceId, appId, environmentId), AppDetailInfo.class);
        List<AppFontDetailsEntity> fonts = new ArrayList<>();
        if (appDetailInfo != null && appDetailInfo.getFontFamilies() != null) {
            for (FontDetails family : appDetailInfo.getFontFamilies()) {
                for (FontFace face : family.getFaces()) {
                    // One row for each face of every family, tied to this app id (as a string) and
                    // environment.
                    fonts.add(new AppFontDetailsEntity(String.valueOf(appId), environmentId, true, face.getId(), "", false));
                }
            }
        }
        // The app's earlier rows are marked not latest before the new ones are saved, so only this
        // install's rows count as latest. This still runs when the new list is empty.
        fontDetailsHelper.updateIsLatestToFalseByAppAndEnvironment(deviceId, String.valueOf(appId), environmentId);
        fontDetailsHelper.saveAppFontDetailsEntities(deviceId, fonts);
        downloadPendingFonts(deviceId, callback);
    }

    /** After a catalogue sync: fonts no app uses are removed, the missing ones downloaded. */
    public void refreshFonts(String deviceId) {
        List<String> unusedFontIds = fontDetailsHelper.getUnusedFontIds(deviceId);
        for (String fontId : unusedFontIds) {
            // Each unused font's files are removed from storage before its rows are deleted.
            storageHelper.deleteDirectory(storageHelper.getFontFilePath(deviceId, fontId, ""));
        }
        fontDetailsHelper.deleteAppFontDetails(deviceId, unusedFontIds);
        // A sync has nobody waiting on the outcome, so the callback only logs it.
        downloadPendingFonts(deviceId, (isSuccess, httpStatusCode) ->
                Logger.logDebug("[FontDownloadHelper][refreshFonts] fonts downloaded: " + isSuccess + ", status: " + httpStatusCode));
    }

    private void downloadPendingFonts(String deviceId, FontDownloadCallback callback) {
        List<AppFontDetailsEntity> pending = fontDetailsHelper.getUnDownloadedFontDetails(deviceId);
        if (pending.isEmpty()) {
            // Nothing to fetch counts as success with status 200, and no request is made.
            callback.onDownloadComplete(true, 200);
            return;
        }
        fontPresignedUrlManager.fetchPresignedUrls(deviceId, pending, (isSuccess, response, responseCode) -> {
            if (!isSuccess || response == null || response.getData() == null) {
                // A failed request or a missing body reports failure with the server's code, and
                // no font row is touched.
                callback.onDownloadComplete(false, responseCode);
                return;
            }
            boolean allDownloaded = true;
            for (CustomFontPresignedURLResponseFontFaces face : response.getData().getFontFaces()) {
                boolean faceDownloaded = true;
                for (CustomFontPresignedURLResponseFontFiles file : face.getFontFiles()) {
                    // Using &= rather than && means every file is still tried after an earlier one
                    // fails; a face counts as downloaded only when all of its files arrived.
                    faceDownloaded &= download(file.getPath(), storageHelper.getFontFilePath(deviceId, face.getFontId(), file.getFileName()));
                }
                // The status is stored per face. With face A (both files fetched) and face B (one
                // file failed), A is stored true, B false, and the callback gets false.
                fontDetailsHelper.updateTimeStampAndDownloadStatus(deviceId, face.getTimeStamp(), faceDownloaded, face.getFontId());
                allDownloaded &= faceDownloaded;
            }
            callback.onDownloadComplete(allDownloaded, responseCode);
        });
    }

    private boolean download(String url, String path) {
        // Creates the font's folder so the download has somewhere to write.
        new File(path).getParentFile().mkdirs();
        FileDownloadInfo fileDownloadInfo = new FileDownloadInfo();
        fileDownloadInfo.setUrl(url);
        fileDownloadInfo.setDownloadLocation(path);
        // A one-element array, because the anonymous listener can only change an effectively final
        // variable.
        final boolean[] downloaded = {false};
        try {
            networkHelper.downloadFile(fileDownloadInfo, false, new DownloadListener2() {
                @Override
                public void onDownloadSuccess(DownloadResult downloadResult) {
                    downloaded[0] = true;
                }

                @Override
                public void onDownloadFailed(DownloadResult downloadResult) {
                    Logger.logError("[FontDownloadHelper][download] font not downloaded: " + url);
                }
            });
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the file then counts as not
            // downloaded.
            Thread.currentThread().interrupt();
        }
        // The result is whatever the listener set by the time downloadFile returned; a failure, or
        // no listener call at all, gives false.
        return downloaded[0];
    }
}
