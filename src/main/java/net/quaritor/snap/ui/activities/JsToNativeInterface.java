/*
 * JavaScript bridge that a WebView page calls to show or edit field images natively. The page
 * sends a JSON list of assets plus the id of the tapped one; getPaths turns it into AssetExtras
 * and records the tapped position in clickedImageIndex, which parseAssets and parseAsset then
 * read, so getPaths must run first on each call. parseAssets opens the image viewer on the whole
 * list. parseAsset opens the editor on the tapped asset, and for an http(s) path first downloads
 * it, stores it as a JPEG in the app cache, rescales it to the screen and edits that local copy.
 * Other methods forward page events to the hosting activity.
 */
package net.quaritor.snap.ui.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.JavascriptInterface;

import app.exif.AssetData;
import app.exif.AssetDataList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.controllers.impl.JsHelper;
import net.quaritor.snap.model.AssetExtras;
import net.quaritor.snap.ui.activities.base.CordovaBaseActivity;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.StorageHelper;
import net.quaritor.snap.utils.UiHelper;

public class JsToNativeInterface {

    private final JsHelper jsHelper;
    private final String JPG_EXTENSION = ".jpg";
    private final GsonHelper gsonHelper;
    private final UiHelper uiHelper;
    private final StorageHelper storageHelper;
    /**
     * Set by each getPaths call and read right after it; it is 0 when no asset matched the key.
     */
    private int clickedImageIndex;
    private CordovaBaseActivity appActivity;

    public JsToNativeInterface(GsonHelper gsonHelper, CordovaBaseActivity appActivity, JsHelper jsHelper, UiHelper uiHelper, StorageHelper storageHelper) {
        this.gsonHelper = gsonHelper;
        this.appActivity = appActivity;
        this.jsHelper = jsHelper;
        this.uiHelper = uiHelper;
        this.storageHelper = storageHelper;
    }

    /**
     * Builds the cache directory from the activity's current config; the app id string must parse
     * as an int or this throws NumberFormatException.
     */
    private String appCacheDirPath() {
        return storageHelper.getAppCacheDirectory(appActivity.getAppConfigInfo().getDeviceId(), Integer.parseInt(appActivity.getAppConfigInfo().getAppId()), appActivity.getAppConfigInfo().getEnvironmentId());
    }

    /**
     * Copies AssetData fields into the AssetExtras constructor, converting the mode and
     * data-enabled values between boolean and string along the way.
     */
    private AssetExtras getAssetExtras(AssetData assetData) {
        return new AssetExtras(assetData.getAssetId(), assetData.getAssetPath(), assetData.getThumbnailPath(), Boolean.parseBoolean(assetData.getMode()), Boolean.toString(assetData.isDataEnabled()),
                assetData.getFrom());
    }

    @JavascriptInterface
    public void parseAssets(final String fieldAssetsPayload, final String key) {
        AssetDataList fieldAssets = gsonHelper.fromJson(fieldAssetsPayload, AssetDataList.class);
        // The cast holds because getPaths builds an ArrayList.
        ArrayList<AssetExtras> assets = (ArrayList<AssetExtras>) getPaths(fieldAssets, key);
        appActivity.launchImageViewer(assets, clickedImageIndex);
    }


    /**
     * called from JavascriptInterface
     */
    @JavascriptInterface
    public void parseAsset(final String fieldAssetsPayload, final String key) {

        AssetDataList fieldAssets = gsonHelper.fromJson(fieldAssetsPayload, AssetDataList.class);
        List<AssetExtras> assets = getPaths(fieldAssets, key);
        // Throws if the payload has no assets, since getPaths then leaves the index at 0 on an
        // empty list.
        AssetExtras asset = assets.get(clickedImageIndex);
        // The prefix test also matches https; any other path is treated as a local file and sent
        // straight to the editor.
        if (asset.getAssetPath().startsWith("http")) {
            Bitmap bm = null;
            try {
                URL url = new URL(asset.getAssetPath());
                URLConnection conn = url.openConnection();
                try (InputStream is = conn.getInputStream()) {
                    bm = BitmapFactory.decodeStream(is);
                }
                saveBitmapToFile(bm, asset);
            } catch (Exception e) {
                Logger.logDebug("[JsToNativeInterface][parseAsset] exception" + e.getLocalizedMessage());
                // A failed download only logs, and the editor is not opened.
                return;
            }

        } else {
            appActivity.setSelectedAsset(asset);
            appActivity.launchImageEditor(asset.getAssetPath());
        }
    }
    private void saveBitmapToFile(final Bitmap bitmap, final AssetExtras asset) {
        final String cacheDirPath = appCacheDirPath();
        // The asset id is appended to the cache path as given, so the target depends on the id's
        // content.
        final String filePath = cacheDirPath + asset.getAssetId() + JPG_EXTENSION;
        final File s3File = new File(filePath);

        FileOutputStream fOut;
        try {
            // Rejects ids that resolve outside the cache directory; for example an id "../x"
            // canonicalises to the cache's parent, so nothing is written and the editor is not
            // opened.
            if (!isInsideDirectory(new File(cacheDirPath), s3File)) {
                Logger.logDebug("[JsToNativeInterface][saveBitmapToFile] asset path outside cache directory");
                return;
            }
            // The file is removed when the JVM exits normally, so the downloaded copy does not
            // outlive the process.
            s3File.deleteOnExit();
            fOut = new FileOutputStream(s3File);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }

            // The full-quality JPEG is reread downsampled to the screen size and written over the
            // same path, so the editor gets a screen-sized image.
            Bitmap newBitmap = uiHelper.decodeSampledBitmap(filePath, uiHelper.getScreenWidth(), uiHelper.getScreenHeight());
            uiHelper.saveBitmapToFile(filePath, newBitmap);
            asset.setAssetPath(filePath);
            appActivity.setSelectedAsset(asset);
            appActivity.launchImageEditor(asset.getAssetPath());

        } catch (Exception e) {
            // Any failure here, including a null bitmap from an undecodable download, is logged
            // and the editor is not launched.
            Logger.logException("[ImageViewerFragment][saveBitmapToFile] unable to save s3File", e);
        }
    }

    private boolean isInsideDirectory(final File baseDir, final File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        // Adding the separator stops a sibling such as ".../cache2" from passing as inside
        // ".../cache".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    @JavascriptInterface
    public void capturePageInformation(final String currentPageInfo) {
        jsHelper.addPageInformation(currentPageInfo);
    }

    @JavascriptInterface
    public List<AssetExtras> getPaths(AssetDataList fieldAssets, final String keyOfSelectedAsset) {
        List<AssetData> assets = fieldAssets.getAssets();
        List<AssetExtras> assetExtras = new ArrayList<>();
        String[] filePaths = new String[assets.size()];
        // Reset on every call so a key that matches nothing opens the first asset; if several ids
        // match, the last one wins.
        clickedImageIndex = 0;

        for (int i = 0; i < assets.size(); i++) {
            AssetData asset = assets.get(i);
            // The output keeps the payload's order, so indices match the page's list.
            assetExtras.add(i, getAssetExtras(asset));
            filePaths[i] = asset.getAssetPath();
            if (keyOfSelectedAsset.equals(asset.getAssetId())) {
                clickedImageIndex = i;
            }
        }
        Logger.logDebug("[JsToNativeInterface][getPaths] " + assetExtras.size());
        return assetExtras;
    }

    /**
     * These three callbacks only forward to the activity on whatever thread the WebView uses for
     * bridge calls.
     */
    @JavascriptInterface
    public void nativeCallback() {
        appActivity.nativeCallback();
    }

    @JavascriptInterface
    public void nativeCallback1() {
        appActivity.nativeCallback1();
    }

    @JavascriptInterface
    public void userActivityFromWebPage() {
        appActivity.userActivityFromWebPage();
    }

}
