package dialogs;

/**
 * The status of an app install kept in AppInstallInfo (installationStatus): STARTED when the
 * record is written, COMPLETED when the install's last step is done.
 */
public enum InstallationStatus {
    STARTED,
    COMPLETED
}
