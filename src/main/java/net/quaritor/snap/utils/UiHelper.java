package net.quaritor.snap.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Toast;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import contract.ContractManager;
import net.quaritor.snap.R;
import net.quaritor.snap.model.LayoutConfig;
import net.quaritor.snap.model.db.AppConfig;
import net.quaritor.snap.module.cordova.ExtendedCameraPlugin;
import net.quaritor.snap.ui.activities.ShortcutHandlerActivity;
import preferences.AppSharedPreferences;

public class UiHelper {

    public static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    public static final String SCHEME_FILE = "file";

    private static final int JPEG_QUALITY = 50;
    private static final int PNG_QUALITY = 100;
    private static final int THUMBNAIL_WIDTH = 150;
    private static final int THUMBNAIL_HEIGHT = 150;
    private static final String EXTRA_DUPLICATE = "duplicate";
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final int SAMPLE_SIZE_LIMIT = 2;
    private Toast toast;

    private final Context context;
    private final ContractManager contractManager;
    private final StorageHelper storageHelper;
    private final AppSharedPreferences appSharedPreferences;

    @Inject
    public UiHelper(final Context context, final ContractManager contractManager, final StorageHelper storageHelper
            ,final AppSharedPreferences appSharedPreferences) {
        this.context = context;
        this.contractManager = contractManager;
        this.storageHelper = storageHelper;
        this.appSharedPreferences = appSharedPreferences;
    }

    /**
     * Calculates the required scaling to be applied to the image.
     *
     * @param options      holds the decoded bounds of the image
     * @param reqWidth     the preferred width of the bitmap
     * @param reqHeight    the preferred height of the bitmap
     * @return sample size to scale down the image
     */
    public int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {

        // raw image height and width
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Double the sample size while both dimensions at the next sample size stay at least the requested ones
            while (height / (inSampleSize * SAMPLE_SIZE_LIMIT) >= reqHeight && width / (inSampleSize * SAMPLE_SIZE_LIMIT) >= reqWidth){
                inSampleSize *= SAMPLE_SIZE_LIMIT;
            }
        }
        return inSampleSize;
    }

    /**
     * Creates a Dialog, based on the {@link LayoutConfig} object.
     *
     * @param customDialogInfo an object created by the caller which provides information for the Dialog
     */
    public Dialog createDialog(LayoutConfig customDialogInfo) {
        Dialog customDialog = new Dialog(customDialogInfo.getContext());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.app_activity_action_menu);
        customDialog.setCancelable(customDialogInfo.isDismissible());
        customDialog.show();
        return customDialog;
    }

    /**
     * Broadcasts a launcher request to add a shortcut for the given app.
     */
    public void installShortcut(final String deviceId, final int appId, final String environmentId, final String environmentName) {
        // launcher shortcut broadcasts are only sent below API 26
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AppConfig appConfigInfo = contractManager.getContract(deviceId, appId, environmentId).getAppConfig(deviceId, appId, environmentId);
            Intent shortcutIntent = new Intent(context, ShortcutHandlerActivity.class);
            shortcutIntent.putExtra("appId", appId);
            shortcutIntent.putExtra("appName", appConfigInfo.getAppName());
            shortcutIntent.putExtra("deviceId", deviceId);
            shortcutIntent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", environmentId);
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcutIntent.setAction(Intent.ACTION_MAIN);

            Intent addIntent = new Intent(ACTION_INSTALL_SHORTCUT);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appConfigInfo.getAppName());

            String iconFileName = appConfigInfo.getIconFileName();
            String folderPath = appConfigInfo.getFolderPath();

            String iconAbsolutePath = storageHelper.getIconAbsolutePath(deviceId, appId, environmentId, folderPath, iconFileName);
            Bitmap iconBitmap = decodeSampledBitmap(iconAbsolutePath, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
            iconBitmap = SnapUtils.addEnvironmentBadge(context, iconBitmap, environmentName,
                    appSharedPreferences.shouldShowEnvironmentBadge(deviceId));
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
            addIntent.putExtra(EXTRA_DUPLICATE, false);
            context.sendBroadcast(addIntent);
        }
    }

    /**
     * Given the path of an image file, this method first decodes it using inJustDecodeBounds=true,
     * calculates the inSampleSize for the bitmap using the target width and height,
     * then generates a new output scaled downsampled bitmap.
     *
     * @param path       the path of the image file to be decoded into a bitmap
     * @param targetWidth  the preferred width of the bitmap
     * @param targetHeight the preferred height of the bitmap
     * @return a resized bitmap from given path
     */

    public Bitmap decodeSampledBitmap(final String path, final int targetWidth, final int targetHeight) {

        Logger.logInfo("decodeSampledBitmapFromResource :" + path);

        // Inspect dimensions of bitmap before decoding
        BitmapFactory.Options imageOptions = new BitmapFactory.Options();
        imageOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, imageOptions);

        // Determine the sampling needed
        imageOptions.inSampleSize = calculateInSampleSize(imageOptions, targetWidth, targetHeight);

        // Decode the image file into a bitmap at sampled size
        // No longer just decoding the bounds, now creating an actual bitmap
        imageOptions.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, imageOptions);
    }

    /**
     * Removes app shortcut
     *
     * @param appId   is the id of the app
     */
    public void removeShortcut(String deviceId, final int appId, final String environmentId) {
        AppConfig appConfigInfo = contractManager.getContract(deviceId, appId, environmentId).getAppConfig(deviceId, appId, environmentId);
        if (appConfigInfo != null) {
            // launcher shortcut broadcasts are only sent below API 26
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent shortcutIntent = new Intent(context, ShortcutHandlerActivity.class);
                shortcutIntent.putExtra("appId", appConfigInfo.getAppId());
                shortcutIntent.putExtra("appName", appConfigInfo.getAppName());
                shortcutIntent.putExtra("deviceId", deviceId);
                shortcutIntent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", environmentId);
                shortcutIntent.setAction(Intent.ACTION_MAIN);

                Intent addIntent = new Intent(ACTION_UNINSTALL_SHORTCUT);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appConfigInfo.getAppName());
                context.sendBroadcast(addIntent);
            }
        }
    }

    /**
     * Gets devices screen height
     *
     * @return an integer of device screen's height in pixels
     */

    public int getScreenHeight() {

        int height;


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);

            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            height = displayMetrics.heightPixels;
        } else {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);

            final WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            // Gets all excluding insets
            final WindowInsets windowInsets = metrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()
                    | WindowInsets.Type.displayCutout());

            int insetsWidth = insets.right + insets.left;
            int insetsHeight = insets.top + insets.bottom;

            final Rect bounds = metrics.getBounds();
            final Size legacySize = new Size(bounds.width() - insetsWidth,
                    bounds.height() - insetsHeight);
            return legacySize.getHeight();
        }
        return height;
    }

    /**
     * Gets devices screen width
     *
     * @return an integer of device screen's width in pixels
     */
    public int getScreenWidth() {
        int screenWidth = 0;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
        } else {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);

            final WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            // Gets all excluding insets
            final WindowInsets windowInsets = metrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()
                    | WindowInsets.Type.displayCutout());

            int insetsWidth = insets.right + insets.left;
            int insetsHeight = insets.top + insets.bottom;

            final Rect bounds = metrics.getBounds();
            final Size legacySize = new Size(bounds.width() - insetsWidth,
                    bounds.height() - insetsHeight);
            screenWidth = legacySize.getWidth();
        }
        return screenWidth;
    }

    /**
     * Checks if the displaying device is a tablet or phone
     *
     * @return true if the device is a tablet, else false
     */
    public boolean isTablet() {
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        final int screenLayout = configuration.screenLayout;
        final boolean isLarge = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

        final boolean isXLarge = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        return isLarge || isXLarge;
    }

    /**
     * Create thumbnail of the actual image for gallery thumbnail in form
     *
     * @param originalImagePathUri Original image path value
     * @param thumbnailImagePathUri Thumbnail image path value
     */
    public void createThumbnail(String originalImagePathUri, String thumbnailImagePathUri) {
        int resizedWidth = THUMBNAIL_WIDTH;
        int resizedHeight = THUMBNAIL_HEIGHT;
        if (originalImagePathUri.contains(SCHEME_FILE)) {
            originalImagePathUri = SnapUtils.getUriPath(originalImagePathUri);
        }
        //TODO: Replace the path check with content provider check
        File thumbnailPath = new File(thumbnailImagePathUri);
        if (!thumbnailPath.exists()) {
            Bitmap thumbnailBitmap = decodeSampledBitmap(originalImagePathUri, resizedWidth, resizedHeight);
            if (thumbnailBitmap != null) {
                thumbnailBitmap = ThumbnailUtils.extractThumbnail(thumbnailBitmap, thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight());
                thumbnailImagePathUri = SnapUtils.getUriPath(thumbnailImagePathUri);
                File thumbnailFile = new File(thumbnailImagePathUri);
                Uri outUri = Uri.fromFile(thumbnailFile);
                try {
                    ExifInterface exif = new ExifInterface(originalImagePathUri);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    thumbnailBitmap = ExtendedCameraPlugin.rotateBitmap(thumbnailBitmap, orientation);
                    OutputStream outStream = context.getContentResolver().openOutputStream(outUri);
                    thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outStream);
                    outStream.close();
                } catch (FileNotFoundException e) {
                    Logger.logException("[CameraPlugin][processImage] file not found exception", e);
                } catch (IOException e) {
                    Logger.logException("[CameraPlugin][processImage] IOException", e);
                } finally {
                    if (thumbnailBitmap != null) {
                        thumbnailBitmap.recycle();
                    }
                }
            }
        }
    }

    /**
     * Displays a provided string resource in Toast after a given delay
     *
     * @param resource the id of the string resource
     * @param time     the delay in milliseconds before the Toast is shown
     */


    public void showToastResource(final int resource, final int time) {

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, resource, Toast.LENGTH_SHORT);
                toast.show();
            }
        }, time);
    }

    /**
     * Displays a provided string in Toast after a given delay
     *
     * @param toastMessageDisplay the string which is getting displayed in the Toast
     * @param time                the delay in milliseconds before the Toast is shown
     */
    public void showToast(final String toastMessageDisplay, final int time) {

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, toastMessageDisplay, Toast.LENGTH_SHORT);
                toast.show();
            }
        }, time);
    }

    /**
     * Displays a provided string in Toast after a given delay
     *
     * @param toastMessageDisplay the string which is getting displayed in the Toast
     * @param time                the delay in milliseconds before the Toast is shown
     * @param duration            the Toast display length
     */
    public void showToastWithDuration(final String toastMessageDisplay, final int time, final int duration) {

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, toastMessageDisplay, duration);
                toast.show();
            }
        }, time);
    }

    /**
     * Shows a web app's message at once for the given Toast length. The type is the web app's kind
     * of message (1 or 0); both are shown as the platform toast.
     */
    public void showCustomToast(final String message, final int duration, final int type) {
        showToastWithDuration(message, 0, duration);
    }

    public void showToastWithoutCancel(final String toastMessageDisplay, final int time) {

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, toastMessageDisplay, Toast.LENGTH_SHORT);
                toast.show();
            }
        }, time);
    }

    public void saveBitmapToFile(String path, Bitmap pdfLogoBitmap) throws IOException {
        File folder = new File(path);
        if (folder.exists()) {
            boolean deleted = folder.delete();
            Logger.logDebug("[UiHelper][writeBitmapToFile] deleting directory : " + folder.getPath() + ", result : " + deleted);
        }
        boolean self = folder.createNewFile();

        if (self) {
            FileOutputStream fileOutputStream = new FileOutputStream(folder);
            pdfLogoBitmap.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
    }
}
