package net.quaritor.snap.model.db;

/**
 * What a home-screen shortcut to an installed web app needs from its config: the app's id and
 * name, and its icon file in the app's folder.
 */
public class AppConfig {

    private int appId;
    private String appName;
    private String iconFileName;
    private String folderPath;

    public AppConfig(int appId, String appName, String iconFileName, String folderPath) {
        this.appId = appId;
        this.appName = appName;
        this.iconFileName = iconFileName;
        this.folderPath = folderPath;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public String getFolderPath() {
        return folderPath;
    }
}
