package net.quaritor.snap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Runtime permissions: whether one is granted, asking the user for it when it is not. */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * True when the permission is granted; otherwise asks for it (the answer comes to the
     * activity's onRequestPermissionsResult with requestCode) and returns false.
     */
    public static boolean checkAndRequestPermission(Activity activity, Context context, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    public static boolean hasPermission(Activity activity, Context context, String permission, int requestCode) {
        return checkAndRequestPermission(activity, context, permission, requestCode);
    }
}
