package app.constants;

/** What the server asks of a tenant's startup app (StartupRequest.getMode()). */
public enum StartupMode {
    NONE(0),
    INSTALL(1),
    NO_CHANGE(2),
    PAUSE(3),
    REMOVED(4);

    private final int appStartupMode;

    StartupMode(int appStartupMode) {
        this.appStartupMode = appStartupMode;
    }

    public int getAppStartupMode() {
        return appStartupMode;
    }
}
