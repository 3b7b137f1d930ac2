package net.quaritor.snap.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Hides an app's toolbar after the app's auto-hide delay (in seconds). One hide is pending at a time:
 * scheduling again replaces it, and cancel drops it.
 */
public class HeaderVisibilityHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Runnable pending;

    public static synchronized void schedule(Runnable hide, long delaySeconds) {
        cancel();
        pending = hide;
        HANDLER.postDelayed(hide, delaySeconds * 1000L);
    }

    public static synchronized void cancel() {
        if (pending != null) {
            HANDLER.removeCallbacks(pending);
            pending = null;
        }
    }
}
