/*
 * Removes what the device holds for one app in one environment: database records, data files,
 * variables, contracts, announcements and their history, the environment directory, master
 * configurations and logs; it also updates font details and, once the app directory is empty,
 * removes the app's data sources. deleteApp is the entry point: it checks for cancellation once,
 * then handleDeleteApp runs the steps in a fixed order. Store-level objects are looked up by
 * appStoreId through SqLiteContractManager, and files are located through StorageHelper.
 */
package net.quaritor.snap.module.appdatamanager;

import java.io.File;

import javax.inject.Inject;

import announcement.AnnouncementManager;
import contract.ContractManager;
import app.records.AppDataContract;
import app.records.AppStore;
import exceptions.DatabaseException;
import net.quaritor.snap.database.AppMasterConfigurationsDaoHelper;
import net.quaritor.snap.database.AppVariablesDaoHelper;
import net.quaritor.snap.database.FontDetailsHelper;
import net.quaritor.snap.module.cordova.datasource.DataSourceManager;
import net.quaritor.snap.module.logging.LoggingStorageUtils;
import net.quaritor.snap.module.taskmanager.InterruptionChecker;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.StorageHelper;
import sqlite.SqLiteContractManager;

public class AppDeleteHelper {
    private final DataSourceManager dataSourceManager;
    private final ContractManager contractManager;
    private final StorageHelper storageHelper;
    /**
     * Used only to check for cancellation before deletion begins.
     */
    private final InterruptionChecker taskUtils;
    private final AnnouncementManager announcementManager;
    private final LoggingStorageUtils loggingStorageUtils;
    private final SqLiteContractManager sqLiteContractManager;
    private final AppVariablesDaoHelper appVariablesDaoHelper;
    private final AppMasterConfigurationsDaoHelper appMasterConfigDaoHelper;
    private final FontDetailsHelper fontDetailsDaoHelper;

    @Inject
    public AppDeleteHelper(ContractManager contractManager,
                           DataSourceManager dataSourceManager,
                           StorageHelper storageHelper,
                           InterruptionChecker taskUtils,
                           AnnouncementManager announcementManager,
                           LoggingStorageUtils loggingStorageUtils,
                           SqLiteContractManager sqlite,
                           AppVariablesDaoHelper appVariablesDaoHelper,
                           AppMasterConfigurationsDaoHelper appMasterConfigurationsDaoHelper,
                           FontDetailsHelper fontDetailsDaoHelper) {

        this.contractManager = contractManager;
        this.dataSourceManager = dataSourceManager;
        this.storageHelper = storageHelper;
        this.taskUtils = taskUtils;
        this.announcementManager = announcementManager;
        this.loggingStorageUtils = loggingStorageUtils;
        this.sqLiteContractManager = sqlite;
        this.appVariablesDaoHelper = appVariablesDaoHelper;
        this.appMasterConfigDaoHelper = appMasterConfigurationsDaoHelper;
        this.fontDetailsDaoHelper = fontDetailsDaoHelper;
    }

    /**
     * The caller casts the result to AppDataContract, so the store for this id must implement it
     * or a ClassCastException is thrown.
     */
    private AppStore getDeviceContract(String deviceId) {
        return sqLiteContractManager.getAppStore(deviceId);
    }

    /**
     * Steps run in sequence with no rollback: a DatabaseException from any step is logged and
     * skips all later steps, leaving earlier deletions in place, while other exceptions propagate
     * to the caller. The context string only labels the log lines.
     */
    private void handleDeleteApp(int appId, String environmentId, String appStoreId, String context) {
        try {
            Logger.logDebug("[AppDeleteHelper][handleDeleteApp] HandleDeleteApp from " + context
                    + " command with appId: " + appId + " and environmentId: " + environmentId);


            ((AppDataContract) getDeviceContract(appStoreId)).deleteAppData(String.valueOf(appId), environmentId, appStoreId);

            // Delete the app's data files for this environment.
            deleteAppFiles(appStoreId, String.valueOf(appId), environmentId);

            appVariablesDaoHelper.deleteAppVariables(appStoreId, String.valueOf(appId), environmentId);

            contractManager.deleteContracts(appStoreId, appId, environmentId);

            announcementManager.deleteAnnouncements(appStoreId, appId, environmentId);

            announcementManager.deleteAnnouncementHistory(appStoreId, appId, environmentId);

            String appRootFullPath = storageHelper.getAppEnvironmentDirectory(appStoreId, appId, environmentId);
            Logger.logDebug("[AppDeleteHelper][handleDeleteApp] app-root=path:" + appRootFullPath);
            storageHelper.deleteDirectory(appRootFullPath);


            // Runs after the directory deletions above so that its emptiness check sees their
            // result; String.valueOf(appId) always parses back cleanly in Integer.parseInt there.
            deleteAppDataSourcesIfEmpty(appStoreId, String.valueOf(appId));

            appMasterConfigDaoHelper.deleteAppMasterConfigurations(appStoreId, String.valueOf(appId), environmentId);

            fontDetailsDaoHelper.updateIsLatestToFalseByAppAndEnvironment(appStoreId, Integer.toString(appId), environmentId);

            loggingStorageUtils.deleteAppLogs(appStoreId, Integer.toString(appId), environmentId);

            Logger.logDebug("[AppDeleteHelper][handleDeleteApp] HandleDeleteApp done from " + context + " command");

        } catch (DatabaseException e) {
            Logger.logException("[AppDeleteHelper][handleDeleteApp] Exception while deleting an app " + appId, e);
        }
    }

    /***
     * Handles Delete App for a specific app.
     *
     * @param environmentId {@link String}
     * @param appStoreId {@link String}
     */
    public void deleteApp(int appId, String environmentId, String appStoreId, String context) {
        try {
            // Throws InterruptedException when the task was cancelled, and then nothing is
            // deleted; cancellation is not checked again once handleDeleteApp starts.
            taskUtils.checkNotInterrupted();
            handleDeleteApp(appId, environmentId, appStoreId, context);
        } catch (InterruptedException e) {
            Logger.logError("[AppDeleteHelper][deleteApp] task cancelled :" + e);
        }
    }

    /***
     * Deletes the environment's data directory, and the app data directory if it is then empty.
     *
     * @param appKey {@link String}
     * @param appId {@link String}
     * @param environmentId {@link String}
     */
    public void deleteAppFiles(String appKey, String appId, String environmentId) {
        // Example: with an app data path of /data/s/7 and environment prod, /data/s/7/prod is
        // deleted, then /data/s/7 is listed and removed only if no entries remain.
        String appDataPath = storageHelper.getAppDataPath(appKey, appId);
        File appDataFile = new File(appDataPath);
        String fileToDelete = appDataPath + File.separator + environmentId;
        storageHelper.deleteDirectory(fileToDelete);
        // Listed after the environment directory is gone; listFiles returns null when the path is
        // not a readable directory, and in that case the parent is kept, just as it is when other
        // environments remain.
        File[] envDataPaths = appDataFile.listFiles();
        if (envDataPaths == null || envDataPaths.length != 0) {
            return;
        }
        storageHelper.deleteDirectory(appDataPath);
    }

    /***
     * Delete data source
     *
     * @param apps {@link String}
     * @param appKey {@link String}
     */
    public void deleteAppDataSourcesIfEmpty(String appKey, String apps) {
        // apps must be an integer string, or Integer.parseInt throws NumberFormatException before
        // anything is deleted.
        String appDataSourcePath = storageHelper.getAppDirectory(appKey, Integer.parseInt(apps));
        File appDataSourceFile = new File(appDataSourcePath);
        File appDataFiles[] = appDataSourceFile.listFiles();

        // Unlike deleteAppFiles, a null listing (missing path or unreadable directory) counts as
        // empty here, so data sources are deleted in that case too; only a non-empty listing stops
        // the cleanup.
        if (appDataFiles != null && appDataFiles.length != 0) {
            return;
        }
        dataSourceManager.deleteDataSources(appKey, apps);

        storageHelper.deleteDirectory(appDataSourcePath);
    }
}
