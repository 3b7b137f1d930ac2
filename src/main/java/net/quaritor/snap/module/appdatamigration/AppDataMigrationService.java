package net.quaritor.snap.module.appdatamigration;

import com.google.inject.Inject;

import java.util.List;

import app.exif.AppMetadata;
import app.migration.MigrationConfig;
import net.quaritor.snap.model.multiformdata.WidgetData;

/**
 *  Service class to perform all the app migration tasks
 */
public class AppDataMigrationService {

    /**
     * Form data is migrated by the widget data strategy, whole apps by the app data strategy (each
     * leaves the other kind of migration empty).
     */
    @Inject
    AppDataMigrationService(WidgetDataMigrationStrategy widgetDataMigrationStrategy, AppDataMigrationStrategy appDataMigrationStrategy) {
        this.widgetDataMigrationStrategy = widgetDataMigrationStrategy;
        this.appDataMigrationStrategy = appDataMigrationStrategy;
    }

    private final WidgetDataMigrationStrategy widgetDataMigrationStrategy;
    private final AppDataMigrationStrategy appDataMigrationStrategy;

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
        // The form data id, metadata, widget list and config are passed to it unchanged.
        return widgetDataMigrationStrategy.migrateWidgetData(appFormDataGenyId, appMetaData, widgetDataList, migrationModel);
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
        appDataMigrationStrategy.migrateApps(deviceId, String.valueOf(appId), environmentId, appVersion, migrationModel, requireProgress);
    }

}
