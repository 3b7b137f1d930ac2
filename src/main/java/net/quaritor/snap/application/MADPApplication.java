package net.quaritor.snap.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.ixlavex.XtsLogUploader;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.utils.CrashHandler;

/**
 * The app's Application: hands the context to the ServiceLocator before any activity injects itself,
 * starts the crash reporter, listens for connectivity changes, and follows the activities' life cycle for the foreground state and
 * the last screen shown.
 */
public class MADPApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static String currentActivityName;
    private static int startedActivities;
    private static boolean lastViewAnAgentView = true;
    private static int lastViewTaskId = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceLocator.setContext(this);
        // Crashes are caught from the start: their reports uploaded, and the error screen shown.
        XtsLogUploader.INSTANCE.init(this);
        CrashHandler.install(this);
        registerActivityLifecycleCallbacks(this);
    }

    public static String getCurrentActivityName() {
        return currentActivityName;
    }

    public static boolean isAppInForeground() {
        return startedActivities > 0;
    }

    /** Whether the screen shown before the announcement screens was one of the app's own, not a web app's. */
    public static boolean isLastViewAnAgentView() {
        return lastViewAnAgentView;
    }

    public static int getLastViewTaskId() {
        return lastViewTaskId;
    }

    private static boolean isWebAppView(Activity activity) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals("org.apache.cordova.CordovaActivity")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivityName = activity.getClass().getSimpleName();
        if (!currentActivityName.startsWith("Announcement")) {
            lastViewAnAgentView = !isWebAppView(activity);
            lastViewTaskId = activity.getTaskId();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
