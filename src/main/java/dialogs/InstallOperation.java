package dialogs;

/**
 * The kind of install an AppInstallInfo record tracks (its installationType).
 */
public enum InstallOperation {
    INSTALL
}
