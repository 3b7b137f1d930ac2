/*
 * Holds state tied to one Android Activity: the Activity itself, the app configuration, portrait
 * and landscape screenshot files, a parent source string, an orientation flag, a task id and a
 * last-used timestamp. No constructor fills anything. Object fields therefore start null, portrait
 * starts false and the numbers start at 0 until their setters run.
 */
package app.session;

import android.app.Activity;

import java.io.File;

import net.quaritor.snap.model.db.AppConfigInfo;

public class SessionState {

    private File portraitScreenshotFile;
    private AppConfigInfo appConfigInfo;
    private File landscapeScreenshotFile;
    /**
     * A strong reference to the Activity. clearActivity sets it to null so that this object no
     * longer keeps the Activity reachable for garbage collection.
     */
    private Activity appActivity;
    private String parentSource;
    private boolean portrait;
    private int taskId;
    /**
     * Changed only through setLastUsedTimestamp; its unit and clock are whatever the caller passes
     * in.
     */
    private long lastRecentlyUsedTimestamp;
    public void clearActivity() {
        this.appActivity = null;
    }
    public Activity getActivity() {
        return this.appActivity;
    }
    public AppConfigInfo getAppConfig() {
        return this.appConfigInfo;
    }
    public File getLandscapeScreenshot() {
        return this.landscapeScreenshotFile;
    }
    public long getLastUsedTimestamp() {
        return this.lastRecentlyUsedTimestamp;
    }
    public String getParentSource() {
        return this.parentSource;
    }
    public File getPortraitScreenshot() {
        return this.portraitScreenshotFile;
    }
    public int getTaskId() {
        return this.taskId;
    }
    public boolean isPortrait() {
        return this.portrait;
    }
    public void setActivity(Activity appActivity) {
        this.appActivity = appActivity;
    }
    public void setAppConfig(AppConfigInfo appConfigInfo) {
        this.appConfigInfo = appConfigInfo;
    }
    public void setLandscapeScreenshot(File landscapeScreenshotFile) {
        this.landscapeScreenshotFile = landscapeScreenshotFile;
    }
    public void setLastUsedTimestamp(long lastRecentlyUsedTimestamp) {
        this.lastRecentlyUsedTimestamp = lastRecentlyUsedTimestamp;
    }
    public void setParentSource(String parentSource) {
        this.parentSource = parentSource;
    }
    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }
    public void setPortraitScreenshot(File portraitScreenshotFile) {
        this.portraitScreenshotFile = portraitScreenshotFile;
    }
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
}
