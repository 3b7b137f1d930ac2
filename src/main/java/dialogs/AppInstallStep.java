package dialogs;

/**
 * The step an app install has reached, kept in AppInstallInfo (installationStep): the package is
 * extracted, the splash is processed, then the app's database is updated.
 */
public enum AppInstallStep {
    EXTRACT,
    PROCESS_SPLASH,
    DB_UPDATE
}
