package net.quaritor.snap.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.inject.Inject;

import java.io.File;

public class LowMemoryUtils {

    private final Context context;
    public static final int SMALL_THRESHOLD_MB = 50;
    public static final int LARGE_THRESHOLD_MB = 200;

    @Inject
    public LowMemoryUtils(Context context){
        this.context = context;
    }

    /**
     * Detects whether the application is installed on internal storage
     * rather than on an SD card.
     */
    public boolean isInstalledInternally() {
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo.sourceDir.startsWith("/data/")) {
            // If the app is on the data partition
            return true;
        }
        else if (appInfo.sourceDir.startsWith("/mnt/")) {
            // If it is on a mounted storage
            return false;
        }
        else if (appInfo.sourceDir.startsWith("/sdcard/")) {
            // If it is on the SD card
            return false;
        }
        else {
            // Anywhere else is treated as internal
            return true;
        }
    }

    public boolean hasFreeSpace(int thresholdMB) {
        File dir = new File(context.getFilesDir().getAbsoluteFile().toString());
        long availableBytes = dir.getUsableSpace();
        double availableMemoryInMB = availableBytes / (1024L * 1024L);
        return availableMemoryInMB > thresholdMB;
    }
    public void logMemoryAvailable() {
        File dir = new File(context.getFilesDir().getAbsoluteFile().toString());
        long availableBytes = dir.getUsableSpace();
        double availableMemoryInMB = availableBytes / (1024L * 1024L);
        Logger.logDebug("[LowMemoryUtils][logMemoryAvailable] available memory :" + availableMemoryInMB + " mb");
    }
}
