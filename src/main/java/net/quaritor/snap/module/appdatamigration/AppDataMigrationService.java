package net.quaritor.snap.module.appdatamigration;

import com.google.inject.Inject;

import java.util.List;

import contract.ContractManager;
import app.exif.AppMetadata;
import app.migration.MigrationConfig;
import net.quaritor.snap.model.multiformdata.WidgetData;

/**
 *  Service class to perform all the app migration tasks
 */
public class AppDataMigrationService {

    /**
     * Receives the ContractManager that picks a migration strategy for each device, app and
     * environment.
     */
    @Inject
    AppDataMigrationService(ContractManager contractManager) {
        this.contractManager = contractManager;
    }

    private final ContractManager contractManager;

    /**
     * Method to perform the app form data migration, based on enetered user config and selected mappings
     * @param appFormDataGenyId appFormDataGenyId
     * @param deviceId deviceId
     * @param appMetaData appMetaData
     * @param widgetDataList widgetDataList
     * @param migrationModel migrationModel
     * @return List of new WidgetData objects after migration
     */
    public List<WidgetData> migrateFormData(final String appFormDataGenyId, final String deviceId, final AppMetadata appMetaData, final List<WidgetData> widgetDataList, final MigrationConfig migrationModel) {
        // The strategy is looked up again on every call, so each app migrates with its own
        // strategy. The form data id, metadata, widget list and config are passed to it unchanged.
        return contractManager.getMigrationStrategy(deviceId, appMetaData.getAppId(), appMetaData.getEnvironmentId()).migrateWidgetData(appFormDataGenyId, appMetaData, widgetDataList, migrationModel);
    }

    /**
     * Method to perform the app content file migration, based on enetered user config and selected mappings
     * @param deviceId deviceId
     * @param appId appId
     * @param appVersion appVersion
     * @param environmentId environmentId
     * @param migrationModel migrationModel
     * @param requireProgress requireProgress
     */
    public void migrateApps(String deviceId, int appId, String environmentId, String appVersion, final MigrationConfig migrationModel, boolean requireProgress) {
        // Strategies take the app id as a String, so the int is passed as its decimal text; for
        // example, 42 becomes "42".
        contractManager.getMigrationStrategy(deviceId, appId, environmentId).migrateApps(deviceId, String.valueOf(appId), environmentId, appVersion, migrationModel, requireProgress);
    }

}
