package net.quaritor.snap.utils;

import java.io.File;

/** Looks for an "su" binary in the places rooted devices keep it. */
public class RootDetector {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"
    };

    /** The path of the su binary found, or null when there is none. */
    public String findSuBinary() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }
}
