package dialogs;

/** How an installed app is started: from the catalogue (NORMAL) or as the tenant's startup app (LAUNCHER); stored as text. */
public enum AppMode {
    NORMAL("Normal"),
    LAUNCHER("Launcher");

    private final String appMode;

    AppMode(String appMode) {
        this.appMode = appMode;
    }

    public String getAppMode() {
        return appMode;
    }
}
