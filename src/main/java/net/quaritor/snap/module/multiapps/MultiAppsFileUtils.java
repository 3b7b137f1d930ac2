package net.quaritor.snap.module.multiapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.ui.activities.RecentsActivity;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.StorageHelper;

/**
 * The files of the recent-apps screen (round app logos, screenshots of open apps) and the way into
 * that screen.
 */
public final class MultiAppsFileUtils {

    private static final int BIG_LOGO_SIZE = 256;
    private static final int THUMBNAIL_DIVISOR = 4;

    private MultiAppsFileUtils() {
    }

    // ---- the recents screen ----

    public static void openRecents(Activity activity, String deviceId, String source, int appId, String environmentId, boolean isLockdownInProgress) {
        Intent intent = new Intent(activity, RecentsActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("appId", appId);
        intent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", environmentId);
        intent.putExtra("INTENT_EXTRA_PARENT", source);
        intent.putExtra("INTENT_EXTRA_LOCKDOWN_IN_PROGRESS", isLockdownInProgress);
        activity.startActivity(intent);
    }

    public static void openFromCatalog(Activity activity, String deviceId, String source, int appId, String environmentId, boolean isLockdownInProgress) {
        openRecents(activity, deviceId, source, appId, environmentId, isLockdownInProgress);
    }

    public static void openApp(Activity activity, String deviceId, String source, int appId, String environmentId, boolean isLockdownInProgress) {
        openRecents(activity, deviceId, source, appId, environmentId, isLockdownInProgress);
    }

    // ---- logos ----

    public static File getRoundedLogoFile(StorageHelper storageHelper, String deviceId, int appId, String environmentId) {
        return new File(storageHelper.getLogoPath(deviceId, appId, environmentId));
    }

    public static File getBigRoundedLogoFile(StorageHelper storageHelper, String deviceId, int appId, String environmentId) {
        return new File(storageHelper.getBigLogoPath(deviceId, appId, environmentId));
    }

    /** The round logo that the recents screen shows for an app of the tenant (the server's tenant id, as AppConfigInfo.getTenantId gives it). */
    public static File getAppFile(StorageHelper storageHelper, String appId, int environmentId, String tenantId) {
        return getRoundedLogoFile(storageHelper, tenantDevice(tenantId), Integer.parseInt(appId), String.valueOf(environmentId));
    }

    /**
     * Makes the round logo of {@link #getAppFile} from the app's own image: appFile, or where that is no
     * file (the recents screen names it by StorageHelper.getAppFilePath in another order than it takes) the
     * app's logo as the installer made it.
     */
    public static void copyAppFile(StorageHelper storageHelper, Context context, String appId, int environmentId, String tenantId, File appFile) {
        File image = appFile.isFile() ? appFile
                : getBigRoundedLogoFile(storageHelper, tenantDevice(tenantId), Integer.parseInt(appId), String.valueOf(environmentId));
        writeRoundLogo(image, getAppFile(storageHelper, appId, environmentId, tenantId), 0);
    }

    /** The enrolled device of the tenant with the server's tenant id (as UtilityPlugin finds it); the id itself when none is. */
    private static String tenantDevice(String tenantId) {
        DeviceIdStore devices = ServiceLocator.getInstance().getInjector().getInstance(DeviceIdStore.class);
        for (String deviceId : devices.getDeviceIds()) {
            if (String.valueOf(devices.getTenantId(deviceId)).equals(tenantId)) {
                return deviceId;
            }
        }
        return tenantId;
    }

    public static void createBigRoundedLogo(StorageHelper storageHelper, Context context, String deviceId, int appId, String environmentId, File imageFile) {
        writeRoundLogo(imageFile, getBigRoundedLogoFile(storageHelper, deviceId, appId, environmentId), BIG_LOGO_SIZE);
    }

    /** Crops the image to a circle (scaled to size, or at its own size when size is 0) and saves it. */
    private static void writeRoundLogo(File source, File target, int size) {
        Bitmap image = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (image == null) {
            Logger.logError("[MultiAppsFileUtils][writeRoundLogo] no image in " + source);
            return;
        }
        int side = size > 0 ? size : Math.min(image.getWidth(), image.getHeight());
        Bitmap square = Bitmap.createScaledBitmap(image, side, side, true);
        Bitmap round = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(round).drawCircle(side / 2f, side / 2f, side / 2f, paint);
        save(round, target, Bitmap.CompressFormat.PNG);
    }

    // ---- screenshots ----

    /** Draws the activity's window into the capture file and a smaller copy into the thumbnail file. */
    public static boolean captureScreenshot(Activity activity, File captureFile, File thumbnailFile) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return false;
        }
        Bitmap capture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(capture));
        Bitmap thumbnail = Bitmap.createScaledBitmap(capture, Math.max(1, capture.getWidth() / THUMBNAIL_DIVISOR),
                Math.max(1, capture.getHeight() / THUMBNAIL_DIVISOR), true);
        return save(capture, captureFile, Bitmap.CompressFormat.JPEG) && save(thumbnail, thumbnailFile, Bitmap.CompressFormat.JPEG);
    }

    private static boolean save(Bitmap bitmap, File target, Bitmap.CompressFormat format) {
        target.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(target)) {
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            Logger.logException("[MultiAppsFileUtils][save] " + target, e);
            return false;
        }
    }
}
