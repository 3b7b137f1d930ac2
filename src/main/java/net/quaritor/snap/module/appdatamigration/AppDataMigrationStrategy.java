/*
 * Migrates an app's stored records and assets on one device from older app versions to a given
 * version. It uses a mapping keyed by older app version, then new form id, then old form id, whose
 * innermost map gives new widget id to old widget id. migrateApps drives it: it loads the app's
 * form definitions, then pages through app records, remapping their form and widget ids and
 * aligning their widgets with the form definitions. It then either pages through assets to rename
 * their form ids or, when no form id changes, only stamps the new version on them. Progress is
 * published after each page and at the end, paging is done by recursion, and the migrated versions
 * are recorded last.
 */
package net.quaritor.snap.module.appdatamigration;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import messaging.MessengerUtils;
import appmodel.AppDetailInfo;
import contract.ContractManager;
import sqlite.SqLiteContractManager;
import records.AppAssetRecord;
import records.AppRecordData;
import records.AppRecordMetaData;
import app.exif.AppMetadata;
import app.migration.MigrationConfig;
import net.quaritor.snap.model.multiformdata.WidgetData;
import net.quaritor.snap.module.appdatamigration.formdetails.FormDetailHelper;
import net.quaritor.snap.module.appdatamigration.formdetails.FormDetailsResponse;
import net.quaritor.snap.module.appdatamigration.formdetails.FormEntry;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.GsonHelper;
import app.records.AppAssetStore;
import app.records.AppDataContract;
import app.records.AppStore;
import app.records.AssetStore;

/**
 *
 * Implementation of {@link MigrationStrategy}
 *
 * It will be migrating the Form data and App Contents by replacing older form ids with correspoding newer versions of form mismatched
 * entries ids based on enetered user config and selected mappings
 *
 *
 */
public class AppDataMigrationStrategy implements MigrationStrategy<AppDataMigrationStrategy> {

    /**
     * Lower bound for the page counts used as divisors below, so a count of zero never divides by
     * zero.
     */
    private static final int ONE = 1;
    /**
     * Progress share spread evenly over the app record pages, which count up from FIRST_PHASE_END,
     * so that phase reaches at most 85.
     */
    private static final int TOTAL_WEIGHT_FIRST = 30;
    /**
     * Value the record phase starts counting from, not where it ends.
     */
    private static final int FIRST_PHASE_END = 55;
    /**
     * Progress share spread evenly over the asset pages, which count up from SECOND_PHASE_END.
     */
    private static final int DOWNLOAD_WEIGHT_START = 10;
    private static final int SECOND_PHASE_END = 85;
    /**
     * Sent once every step has finished, whatever value the page shares reached.
     */
    private static final int PROGRESS_COMPLETE = 100;
    private final GsonHelper gsonHelper;
    private final FormDetailHelper formDetailHelper;

    private final SqLiteContractManager sqLiteManager;

    private final ContractManager contractManager;
    private final MessengerUtils messengerUtils;

    @Inject
    public AppDataMigrationStrategy(SqLiteContractManager sqLiteManager, GsonHelper gsonHelper, FormDetailHelper formDetailHelper, ContractManager contractManager, MessengerUtils messengerUtils) {
        this.sqLiteManager = sqLiteManager;
        this.gsonHelper = gsonHelper;
        this.formDetailHelper = formDetailHelper;
        this.contractManager = contractManager;
        this.messengerUtils = messengerUtils;
    }

    /**
     * Records the versions and form ids now migrated, through the same record store the records
     * were written to.
     */
    private void updateMigratedVersions(final List<String> migratedAppVersions, final List<String> appFormIds, final String deviceId, final String appId, final String environmentId) {
        AppDataContract appDataContract = (AppDataContract) getAppRecordStore(deviceId);
        appDataContract.updateMigratedVersions(migratedAppVersions, appFormIds, deviceId, appId, environmentId);
    }

    private AssetStore getAssetStore(String deviceId) {
        return sqLiteManager.getAssetStore(deviceId);
    }

    /**
     * Migrates one page of assets, publishes the running progress, and recurses onto the next page
     * while pages come back full. progressSentCount is passed by value, so each call starts from
     * the sum carried by the call before it. Assets for which migrateAssetRecord returns null are
     * not written back.
     */
    private void migrateAssetBatches(AppDataMigrationRequest reqModel,
                                     HashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>> mapping, int progressSentCount,
                                     int progressBatchPercentage, boolean requireProgress) {
        List<AppAssetRecord> dbAppAssetRecordList = fetchAssetBatch(reqModel);
        if (!dbAppAssetRecordList.isEmpty()) {
            for (AppAssetRecord appAssetRecord : dbAppAssetRecordList) {
                // Migrate Asset Data
                AppAssetRecord modAppAssetRecord = migrateAssetRecord(reqModel.getAppVersion(),
                        appAssetRecord, mapping);
                if (modAppAssetRecord != null) {

                    ((AppAssetStore)getAssetStore(reqModel.getDeviceId()))
                            .updateAssetRecord(modAppAssetRecord, reqModel.getDeviceId());
                }
            }
        }
        if (requireProgress) {
            progressSentCount += progressBatchPercentage;
            publishDownloadProgress(reqModel, progressSentCount);
        }
        if (!dbAppAssetRecordList.isEmpty() && dbAppAssetRecordList.size() == reqModel.getLimit()) {

            // A full page may have more after it. The next page starts right after this one; for example, offset 0 with limit 500
            // gives offset 500.
            AppDataMigrationRequest newReqModel = new AppDataMigrationRequest(reqModel.getDeviceId(), reqModel.getAppId(), reqModel.getEnvironmentId(),
                    reqModel.getOffset() + reqModel.getLimit(), reqModel.getAppVersion(), reqModel.getOlderAppVersions());
            migrateAssetBatches(newReqModel, mapping, progressSentCount,
                    progressBatchPercentage, requireProgress);
        }
    }


    /**
     * Reads the page selected by the request, whose offset and limit drive the paging above.
     */
    private List<AppAssetRecord> fetchAssetBatch(final AppDataMigrationRequest reqModel) {
        return ((AppAssetStore)getAssetStore(reqModel.getDeviceId())).getAssetRecords(reqModel);
    }

    private AppStore getAppRecordStore(String deviceId) {
        return sqLiteManager.getAppStore(deviceId);
    }

    /**
     * Same paging as migrateAssetBatches, but each remapped record is synced with the form
     * definitions before it is written. Progress is only published for non-empty pages, so with no
     * matching records none of the 30-point share is added.
     */
    private void migrateAppRecordBatches(AppDataMigrationRequest reqModel,
                                         HashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>> mapping, FormDetailsResponse appFormDetails, int progressSentCount,
                                         int progressBatchPercentage, boolean requireProgress) {
        List<AppRecordData> dbAppRecordList = fetchAppRecordBatch(reqModel);
        if (!dbAppRecordList.isEmpty()) {
            for (AppRecordData appRecord : dbAppRecordList) {
                AppRecordData modAppRecord =
                        migrateAppRecord(reqModel.getAppVersion(), appRecord, mapping);
                // A record with no matching version or form mapping is neither synced nor written
                // back.
                if (modAppRecord == null) {
                    continue;
                }
                // Runs after migrateAppRecord, so the record already carries its new form id,
                // which is what the sync matches form definitions against.
                syncAppRecordForms(modAppRecord, appFormDetails, reqModel);
                AppDataContract appDataContract = (AppDataContract) getAppRecordStore(reqModel.getDeviceId());
                appDataContract.updateAppRecord(modAppRecord, reqModel.getDeviceId());
            }
            if (requireProgress) {
                progressSentCount += progressBatchPercentage;
                publishDownloadProgress(reqModel,
                        progressSentCount);
            }
        }
        if (!dbAppRecordList.isEmpty() && dbAppRecordList.size() == reqModel.getLimit()) {

            AppDataMigrationRequest newReqModel = new AppDataMigrationRequest(reqModel.getDeviceId(), reqModel.getAppId(), reqModel.getEnvironmentId(),
                    reqModel.getOffset() + reqModel.getLimit(), reqModel.getAppVersion(), reqModel.getOlderAppVersions());
            migrateAppRecordBatches(newReqModel, mapping, appFormDetails,
                    progressSentCount, progressBatchPercentage, requireProgress);
        }
    }

    private List<AppRecordData> fetchAppRecordBatch(final AppDataMigrationRequest reqModel) {
        return ((AppDataContract) getAppRecordStore(reqModel.getDeviceId()))
                .getAppRecords(reqModel);
    }


    /**
     * Plain key scan: true only if formGenyId equals one of the old form ids keyed in this map; a
     * null id never matches.
     */
    private static boolean containsFormGenyId(String formGenyId , Map<String, HashMap<String, String>> newFormMapping) {
        for (String key : newFormMapping.keySet()) {
            if (key.equals(formGenyId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the entry stored under this new form id lists some old form id other than itself,
     * that is, when records of that form would change form id. For example {"f2": {"f1": ...}}
     * gives true and {"f2": {"f2": ...}} gives false.
     */
    private static boolean hasOtherFormMapping(Map<String, HashMap<String, HashMap<String, String>>> map, String originalFormGenyId) {
        Map<String, HashMap<String, String>> formMapping = map.get(originalFormGenyId);
        if (formMapping == null) {
            return false;
        }
        for (String key : formMapping.keySet()) {
            if (!key.equals(originalFormGenyId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether assets need their form ids renamed one by one: true as soon as any version
     * maps a new form id from a different old one. A version whose entry is null makes the whole
     * check return false at once.
     */
    private static boolean hasAnyNestedMapping(Map<String, HashMap<String, HashMap<String, HashMap<String, String>>>> migratedMapping) {
        for (String path : migratedMapping.keySet()) {
            Map<String, HashMap<String, HashMap<String, String>>> pathMap = migratedMapping.get(path);
            if (pathMap == null) {
                return  false;
            }
            for (String newFormGenyId : pathMap.keySet()) {
                if (hasOtherFormMapping(pathMap, newFormGenyId) ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A record qualifies only if its own stored version is a top-level key of the mapping with a
     * non-null value.
     */
    private static boolean hasMappingForRecord(AppRecordMetaData dbRecord, Map<String, HashMap<String, HashMap<String, HashMap<String, String>>>> mapping) {
        return mapping.get(dbRecord.getAppVersion()) != null;
    }

    /**
     * appId must parse as an int, and since ConcurrentHashMap rejects null values, deviceId and
     * environmentId must be non-null here.
     */
    private void publishDownloadProgress(final AppDataMigrationRequest reqModel, final int downloadProgress) {
        Map<String, Object> progressData = new ConcurrentHashMap<>();
        progressData.put("deviceId", reqModel.getDeviceId());
        progressData.put("appId", Integer.valueOf(reqModel.getAppId()));
        progressData.put("environmentId", reqModel.getEnvironmentId());
        progressData.put("appDownloadProgress", downloadProgress);
        messengerUtils.sendMessage("SET_APP_DOWNLOAD_PROGRESS", progressData);
    }

    /**
     * Returns an empty list whatever it is given; in this strategy widgets are remapped per record
     * inside migrateAppRecord.
     */
    @Override
    public List<WidgetData> migrateWidgetData(String appFormDataGenyId, AppMetadata appMetaData, List<WidgetData> widgetDataList, MigrationConfig migrationModel) {
        return Collections.emptyList();
    }

    /**
     * Used when no form id changes: every asset of the older versions is fetched at once, without
     * paging, and only its version is set, keeping its form id.
     */
    private void updateAssetVersions (final String deviceId, final String appId, final String environmentId, final String appVersion, final List<String> olderAppVersions) {
        AppAssetStore appAssetStore = (AppAssetStore) getAssetStore(deviceId);
        List<AppAssetRecord> dbAppAssetRecordList = appAssetStore.getAssetRecordsByVersions(deviceId, appId, environmentId, olderAppVersions);
        for (AppAssetRecord appAssetRecord : dbAppAssetRecordList) {
            appAssetRecord.getMetaData().setAppVersion(appVersion);
            appAssetStore.updateAssetRecord(appAssetRecord, deviceId);
        }
    }

    /**
     * Rewrites the record's widget list. Each widget whose id appears as a value (old widget id)
     * in the map is replaced by a copy carrying the matching key (new widget id) with the same
     * types and value. Unmatched widgets are kept as they are: with {"w9": "w3"}, widget w3
     * becomes w9 and w4 stays. Returns the same record, or null only when the map is null, which
     * migrateAppRecord treats as no match.
     */
    private static AppRecordData remapFormData(Map<String, String> _newMapping, AppRecordData dbAppRecord) {
        if (_newMapping == null) {
            return null;
        }

        List<WidgetData> modWidgetsList = new ArrayList<>();
        for (WidgetData widgetData : dbAppRecord.getWidgetDataList()) {
            boolean found = false;
            // When several entries share one old id, the first in the map's iteration order wins.
            for (Map.Entry<String, String> entry : _newMapping.entrySet()) {
                String newFormItemGenyId = entry.getKey();
                String oldFormItemGenyId = entry.getValue();
                if (oldFormItemGenyId != null && !oldFormItemGenyId.isEmpty() && oldFormItemGenyId.equals(widgetData.getWidgetDataGenyId())) {
                    WidgetData widget = new WidgetData();
                    widget.setWidgetDataType(widgetData.getWidgetDataType());
                    widget.setWidgetType(widgetData.getWidgetType());
                    widget.setWidgetValue(widgetData.getWidgetValue());
                    widget.setWidgetDataGenyId(newFormItemGenyId);
                    modWidgetsList.add(widget);
                    found = true;
                    break;
                }
            }
            if (!found) {
                modWidgetsList.add(widgetData);
            }
        }
        dbAppRecord.setWidgetDataList(modWidgetsList);
        return dbAppRecord;
    }

    @Override
    public void migrateApps(String deviceId, String appId, String environmentId, String appVersion, MigrationConfig migrationModel, boolean requireProgress) {
        if (migrationModel != null && migrationModel.getMapping() != null) {
            // The older versions are the mapping's top-level keys and are carried in every request
            // built below.
            ArrayList<String> olderAppVersions = new ArrayList<String>(migrationModel.getMapping().keySet());
            // appId must be a numeric string, as parseInt throws otherwise.
            AppDetailInfo appDetail = contractManager.getAppContract(deviceId, Integer.parseInt(appId), environmentId).getAppDetail(deviceId, Integer.parseInt(appId), environmentId);
            // The environment passed in fills a gap in the stored app detail before the form
            // details are loaded for it.
            if (appDetail.getEnvironmentId() == null) {
                appDetail.setEnvironmentId(environmentId);
            }
            // App form definitions, used to sync every migrated record and, at the end, as the
            // list of migrated form ids.
            FormDetailsResponse appFormDetails = formDetailHelper.getFormDetails(deviceId, appDetail);

            AppDataMigrationRequest reqModel = new AppDataMigrationRequest(deviceId, appId, environmentId, appVersion, olderAppVersions);

            AppDataContract appDataContract = (AppDataContract) getAppRecordStore(deviceId);
            long appRecordCount = appDataContract.getAppRecordCount(reqModel);
            // Pages are counted rounding up, with a minimum of 1. For example, 1200 records
            // at limit 500 give 3, so each page adds 30 / 3 = 10. With 300 records the count is 1,
            // and one page adds all 30.
            long appRecordWeight = (appRecordCount + reqModel.getLimit() - 1) / reqModel.getLimit();
            // With no records the rounded count is (0 + 499) / 500 = 0, so this clamp keeps the
            // divisor at 1.
            appRecordWeight = appRecordWeight < ONE ? ONE : appRecordWeight;
            // Integer division drops the remainder: 7 pages give 4 each, so the record phase ends
            // at 55 + 28 = 83 rather than 85.
            int progressBatchPercentage = (int)(TOTAL_WEIGHT_FIRST / appRecordWeight);

            // App Records Data Migration
            migrateAppRecordBatches(reqModel, migrationModel.getMapping(), appFormDetails, FIRST_PHASE_END,
                    progressBatchPercentage, requireProgress);
            // Assets are renamed one by one only if some form id actually changes; otherwise their
            // form ids already match, and only their version is updated.
            if (hasAnyNestedMapping(migrationModel.getMapping())) {
                // Every fetched asset page adds progress, the last partial or empty one too.
                long appAssetWeight = appDataContract.getAssetRecordCount(reqModel) / reqModel.getLimit() + 1;
                appAssetWeight = appAssetWeight >= ONE ? appAssetWeight : ONE;
                // Example: 1200 assets at limit 500 give 1200 / 500 + 1 = 3 pages and 10 / 3 = 3
                // per page, so progress goes 88, 91, 94 from 85.
                progressBatchPercentage =
                        (int)(DOWNLOAD_WEIGHT_START / appAssetWeight);
                // App Assets Data Migration
                migrateAssetBatches(reqModel, migrationModel.getMapping(), SECOND_PHASE_END,
                        progressBatchPercentage, requireProgress);
            } else {
                updateAssetVersions(deviceId, appId, environmentId, appVersion, olderAppVersions);
            }
            // Older versions plus the current one, all recorded as migrated together with the
            // app's form ids.
            List<String> migratedAppVersions = new ArrayList<>();
            migratedAppVersions.addAll(reqModel.getOlderAppVersions());
            migratedAppVersions.add(reqModel.getAppVersion());
            updateMigratedVersions(migratedAppVersions, new ArrayList<>(appFormDetails.getForms().keySet()),
                    reqModel.getDeviceId(), reqModel.getAppId(), reqModel.getEnvironmentId());
            if (requireProgress) {
                publishDownloadProgress(reqModel, PROGRESS_COMPLETE);
            }
            // Clearing runs last, after migration and the final progress message, and only for
            // workflow apps with clear-data enabled.
            if (appDetail.isClearDataEnabled() && AppType.WORKFLOW_APP.getId() == appDetail.getAppTypeId()) {
                appDataContract.clearAppData(deviceId, Integer.parseInt(appId), environmentId);
            }
        }
    }

    /**
     * Method to sync app record form with mobile instance to get missing/obsolete widgets and
     * files(images, audio)
     * @param updateAppRecordData updateAppRecordData
     * @param appFormDetails appFormDetails
     * @param appDataMigrationReqModel appDataMigrationReqModel
     */
    public void syncAppRecordForms(AppRecordData updateAppRecordData, FormDetailsResponse appFormDetails, AppDataMigrationRequest appDataMigrationReqModel) {
        // Matches against the record's current form id, so the sync must run after that id has
        // been remapped.
        String genyFormId = updateAppRecordData.getMetaData().getFormGenyId();
        List<WidgetData> widgetDataList = new ArrayList<>();
        // Pass one: every widget defined on a matching form but absent from the record is appended
        // with an empty value. The form definition's own widget object is the one that is blanked
        // and added.
        for (FormEntry formEntry : appFormDetails.getForms().values()) {
            if (genyFormId.equals(formEntry.getFormDataGenyId())) {
                for (WidgetData fcWidget : formEntry.getWidgets()) {
                    boolean isWidgetExist = false;
                    for (WidgetData mobWidget : updateAppRecordData.getWidgetDataList()) {
                        if (mobWidget.getWidgetDataGenyId().equals(fcWidget.getWidgetDataGenyId())) {
                            isWidgetExist = true;
                            break;
                        }
                    }
                    if(!isWidgetExist) {
                        fcWidget.setWidgetValue("");
                        widgetDataList.add(fcWidget);
                    }
                }
            }
        }
        updateAppRecordData.getWidgetDataList().addAll(widgetDataList);

        // Pass two: any widget in the record that no matching form defines is marked invalid.
        // Widgets added in pass one always match, but if no form entry matches the record's form
        // id, every widget ends up removed.
        List<WidgetData> invalidWidgetList = new ArrayList<>();
        for (WidgetData mobWidget : updateAppRecordData.getWidgetDataList()) {
            boolean isWidgetExist = false;
            for (FormEntry formEntry : appFormDetails.getForms().values()) {
                if (genyFormId.equals(formEntry.getFormDataGenyId())) {
                    for (WidgetData fcWidget : formEntry.getWidgets()) {
                        if (mobWidget.getWidgetDataGenyId().equals(fcWidget.getWidgetDataGenyId())) {
                            isWidgetExist = true;
                            break;
                        }
                    }
                }
            }
            if(!isWidgetExist) {
                invalidWidgetList.add(mobWidget);
            }
        }
        List<WidgetData> modWidgetDataList = updateAppRecordData.getWidgetDataList();
        modWidgetDataList.removeAll(invalidWidgetList);
        updateAppRecordData.setWidgetDataList(modWidgetDataList);

        // Pass three: for removed widgets of the three listed types, the value must be a String of
        // comma-separated file ids; "a1,b2" gives a1 and b2. Each id is dropped from the record's
        // files and its asset is deleted, while an empty value is skipped.
        for (WidgetData invalidWidget :invalidWidgetList) {
            if ("Jimage".equalsIgnoreCase(invalidWidget.getWidgetDataType()) || "Jaudio".equalsIgnoreCase(invalidWidget.getWidgetDataType()) || "Jfile"
                    .equalsIgnoreCase(invalidWidget.getWidgetDataType())) {
                String fileIds = (String) invalidWidget.getWidgetValue();
                if(fileIds.isEmpty()) {
                    continue;
                }
                String[] deleteFileIdArray = fileIds.split(",");
                for (String fileId : deleteFileIdArray) {
                    updateAppRecordData.getFiles().remove(fileId);
                    AppRecordMetaData appRecordMetaData = updateAppRecordData.getMetaData();
                    AppAssetStore appAssetDataContract = (AppAssetStore) getAssetStore(appDataMigrationReqModel.getDeviceId());
                    appAssetDataContract.deleteAsset(Integer.toString(appRecordMetaData.getAppId()), appRecordMetaData.getEnvironmentId(),
                            appDataMigrationReqModel.getDeviceId(), fileId, gsonHelper);
                }
            }
        }
    }


    /**
     * Moves an asset to a new form id and the given version when its version is mapped and its
     * form id appears as an old form id under some new form id. The first such new form id in key
     * iteration order is used, and widget data is not touched. Returns null, so the caller skips
     * the write, when nothing matches.
     */
    public AppAssetRecord migrateAssetRecord(String appVersion, AppAssetRecord appAssetRecordData,
                                             Map<String, HashMap<String, HashMap<String, HashMap<String, String>>>> newFormMappingUpdated) {
        AppRecordMetaData dbRecord = appAssetRecordData.getMetaData();
        if (!hasMappingForRecord(dbRecord, newFormMappingUpdated)) {
            return null;
        }
        Map<String, HashMap<String, HashMap<String, String>>> pathFormMapping = newFormMappingUpdated
                .get(dbRecord.getAppVersion());
        if (pathFormMapping == null) {
            return null;
        }
        for (String newFormGenyId : pathFormMapping.keySet()) {
            Map<String, HashMap<String, String>> _newMapping = pathFormMapping
                    .get(newFormGenyId);
            if (_newMapping != null && containsFormGenyId(appAssetRecordData.getMetaData().getFormGenyId(), _newMapping)) {
                appAssetRecordData.getMetaData().setFormGenyId(newFormGenyId);
                appAssetRecordData.getMetaData().setAppVersion(appVersion);
                return appAssetRecordData;
            }
        }
        return null;
    }

    /**
     * Same matching as migrateAssetRecord, but widget ids are also remapped through remapFormData,
     * and the same mutated record is returned. Unlike the asset variant, a null entry for any new
     * form id reached in the loop stops the search and returns null.
     */
    public AppRecordData migrateAppRecord(String appVersion, AppRecordData appRecordData,
                                          Map<String, HashMap<String, HashMap<String, HashMap<String, String>>>> newFormMappingUpdated) {
        AppRecordMetaData dbRecord = appRecordData.getMetaData();
        if (!hasMappingForRecord(dbRecord, newFormMappingUpdated)) {
            return null;
        }
        Map<String, HashMap<String, HashMap<String, String>>> pathFormMapping = newFormMappingUpdated
                .get(dbRecord.getAppVersion());
        if (pathFormMapping == null) {
            return null;
        }
        for (String newFormGenyId : pathFormMapping.keySet()) {
            Map<String, HashMap<String, String>> _newMapping = pathFormMapping
                    .get(newFormGenyId);
            if (_newMapping == null) {
                return null;
            }
            String _formGenyId = dbRecord.getFormGenyId();
            // Example: a record with form f1 under version v1 and mapping {v1: {f2: {f1: {w9:
            // w3}}}} gets form f2, its widget w3 is renamed to w9, and it takes the version passed
            // in.
            if (containsFormGenyId(_formGenyId, _newMapping)) {
                AppRecordData _dbRecord = remapFormData(_newMapping.get(_formGenyId),
                        appRecordData);
                // A null widget map for this old form makes remapFormData return null, and the
                // loop moves on to the next new form id.
                if (_dbRecord != null) {
                    _dbRecord.getMetaData().setFormGenyId(newFormGenyId);
                    _dbRecord.getMetaData().setAppVersion(appVersion);
                    return _dbRecord;
                }
            }
        }
        return null;
    }
}
