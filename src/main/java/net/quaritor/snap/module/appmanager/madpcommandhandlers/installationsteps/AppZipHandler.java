/*
 * Installation step that extracts an app's downloaded zip into its environment directory, after
 * first moving any existing directory aside to a sibling path ending in "_backup". Rollback
 * deletes the zip and the extracted directory, then renames that backup back into place. Both
 * methods rebuild the same paths from StorageHelper using the device id, app id and environment
 * id.
 */
package net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps;

import com.google.inject.Inject;

import java.io.File;

import apps.AppInfo;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.StorageHelper;
import net.quaritor.snap.utils.ZipUtils;
import exceptions.DatabaseException;

/**
 * This task specifically extracts the zip files into proper directory structure.
 */
public class AppZipHandler implements InstallationStep {
    private static final String LOG_TAG = "AppZipHandler";
    private final StorageHelper storageHelper;
    private final ZipUtils zipUtils;
    @Inject
    public AppZipHandler(StorageHelper storageHelper, ZipUtils zipUtils) {
        this.storageHelper = storageHelper;
        this.zipUtils = zipUtils;
    }

    /**
     * Unzips the file to proper location on the system
     */
    @Override
    public void execute(AppCommand command) throws DatabaseException {

        String deviceId = command.getDeviceId();
        AppInfo appInfo = command.getAppInfo();
        int appId = appInfo.getAppId();
        String environmentId = appInfo.getEnvironmentId();
        String zipFilePath = storageHelper.getAppZipPath(deviceId, appId, environmentId);
        String directoryName = storageHelper.getAppEnvironmentDirectory(deviceId, appId,
                environmentId);
        // The last character of the directory path is dropped before "_backup" is added, so
        // "…/env/" becomes "…/env" and the backup sits beside the directory as "…/env_backup" and
        // not inside it.
        String environmentDirectoryPath = directoryName.substring(0, directoryName.length() - 1);
        File oldFile = new File(environmentDirectoryPath);

        if (oldFile.exists()) {
            // Keeping the previous version lets rollback restore it if a later installation step
            // fails.
            oldFile.renameTo(new File(environmentDirectoryPath + "_backup"));
        }
        zipUtils.unzip(zipFilePath, directoryName);
    }

    @Override
    public String getName() {
        return LOG_TAG;
    }

    /**
     * Cleans up the extracted files and intermediate zip file and restores the backup of the
     * previous version.
     */
    @Override
    public void rollback(AppCommand command) {
        String deviceId = command.getDeviceId();
        AppInfo appInfo = command.getAppInfo();
        int appId = appInfo.getAppId();
        String environmentId = appInfo.getEnvironmentId();
        // Order matters: the extracted directory has to be deleted before the backup can be
        // renamed to its name.
        storageHelper.deleteFilePath(storageHelper.getAppZipPath(deviceId, appId, environmentId));
        storageHelper.deleteDirectory(storageHelper.getAppEnvironmentDirectory(deviceId, appId,
                environmentId));
        String environmentDirectory =
                storageHelper.getAppEnvironmentDirectory(deviceId, appId, environmentId);
        String backupPath = environmentDirectory.substring(0, environmentDirectory.length() - 1) + "_backup";
        File oldFile = new File(backupPath);
        // On a first install there is no backup, so renameTo returns false and only the logged
        // success flag shows it.
        boolean success = oldFile.renameTo(new File(environmentDirectory));
        Logger.logDebug("[AppZipHandler][execute] rename existing backup file to: " + environmentDirectory
                + " success:" + success);
    }
}
