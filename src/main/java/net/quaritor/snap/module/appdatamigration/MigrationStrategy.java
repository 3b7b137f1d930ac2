/*
 * Declares the two operations a migration strategy offers: rewriting one form's widget list and
 * migrating an app's stored records to a new version; each implementation here supplies one and
 * leaves the other empty.
 */
package net.quaritor.snap.module.appdatamigration;

import java.util.List;

import app.exif.AppMetadata;
import app.migration.MigrationConfig;
import net.quaritor.snap.model.multiformdata.WidgetData;

/**
 * Base interface for implementing different migration strategies
 */
public interface MigrationStrategy<T> {

    List<WidgetData> migrateWidgetData(String appFormDataGenyId, AppMetadata appMetaData, List<WidgetData> widgetDataList, MigrationConfig migrationModel);

    void migrateApps(String deviceId, String appId, String environmentId, String appVersion, MigrationConfig migrationModel, boolean requireProgress);

}
