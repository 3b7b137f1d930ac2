/*
 * Remaps one form's widget list to new widget ids through a mapping keyed by app version, then new
 * form id, then old form id, whose innermost map gives new widget id to old widget id; app-level
 * migration does nothing in this strategy.
 */
package net.quaritor.snap.module.appdatamigration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.exif.AppMetadata;
import app.migration.MigrationConfig;
import net.quaritor.snap.model.multiformdata.WidgetData;

/**
 * Implementation of {@link MigrationStrategy}
 *
 * It will be only migrating the Form data by replacing older form ids with correspoding newer versions of form mismatched entries ids based on enetered user
 * config and selected mappings
 *
 *
 */
public class WidgetDataMigrationStrategy implements MigrationStrategy<WidgetDataMigrationStrategy> {

    /**
     * Returns the input list untouched when there is no config or no non-empty mapping for the
     * metadata's version. Otherwise the result holds only the widgets found through the mapping,
     * in the map's iteration order, so unmapped widgets are dropped. The result is empty when the
     * form or the old form id has no entry.
     */
    @Override
    public List<WidgetData> migrateWidgetData(String appFormDataGenyId, AppMetadata appMetaData, List<WidgetData> widgetDataList, MigrationConfig migrationModel) {
        List<WidgetData> updatedWidgetDataList = new ArrayList<>();
        if (migrationModel != null) {
            HashMap<String, HashMap<String, HashMap<String, String>>> mapping =
                    migrationModel.getMapping().get(appMetaData.getAppVersion());
            if (mapping != null && mapping.size() > 0) {
                HashMap<String, HashMap<String, String>> newFormMapping = mapping.get(appFormDataGenyId);
                if (newFormMapping != null && newFormMapping.size() > 0) {
                    HashMap<String, String> formGenyIdMapping = newFormMapping.get(appMetaData.getFormGenyId());
                    if (formGenyIdMapping != null && formGenyIdMapping.size() > 0) {
                        // New ids are kept apart, so a rename cannot change what a later lookup
                        // matches, such as an entry whose old id equals an earlier entry's new id.
                        List<String> newIds = new ArrayList<>();
                        for (Map.Entry<String, String> entry : formGenyIdMapping.entrySet()) {
                            String newImageFormGenyId = entry.getKey();
                            String oldImageFormGenyId = entry.getValue();
                            // Entries with a null or empty old id match no widget and are skipped.
                            if (oldImageFormGenyId != null && !oldImageFormGenyId.isEmpty()) {
                                WidgetData widgetData =
                                        findWidgetDataById(oldImageFormGenyId, widgetDataList);
                                if (widgetData != null) {
                                    // Both lists grow together, so index i pairs each found widget
                                    // with its new id.
                                    newIds.add(newImageFormGenyId);
                                    updatedWidgetDataList.add(widgetData);
                                }
                            }
                        }
                        // Renames in place once every lookup is done, so the caller's list sees
                        // the new id as well.
                        for (int i = 0; i < newIds.size(); i++) {
                            updatedWidgetDataList.get(i).setWidgetDataGenyId(newIds.get(i));
                        }
                    }
                }
                return updatedWidgetDataList;
            }
        }
        return widgetDataList;
    }

    /**
     * Does nothing; only migrateWidgetData has behavior in this strategy.
     */
    @Override
    public void migrateApps(final String deviceId, final String appId, final String environmentId, final String appVersion, final MigrationConfig migrationModel, final boolean requireProgress) {

    }


    /**
     * Case-insensitive linear search that returns the first widget with that id, or null if none
     * matches; a widget with a null id throws.
     */
    private static WidgetData findWidgetDataById(String id,
                                          Iterable<WidgetData> widgetDataList) {
        for (WidgetData widgetData : widgetDataList) {
            if (widgetData.getWidgetDataGenyId().equalsIgnoreCase(id)) {
                return widgetData;
            }
        }
        return null;
    }

}
