/*
 * Applies an edited record to local storage: the stored copy is loaded and parsed, its metadata
 * and bookkeeping fields are merged into the incoming record, and then the record is saved back
 * through the app data store. Each asset field (image, audio or file, at top level or inside a
 * repeater page) is compared with the stored widget of the same id. New assets are moved into the
 * app data directory and inserted as asset records, and assets no longer listed are flagged
 * deleted. The field's value is rewritten as a comma-joined list of asset ids. The scratch fields
 * carry these per-field results from the helper methods back to updateAppData.
 */
package net.quaritor.snap.module.appdatamanager;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.exif.AssetData;
import app.exif.AssetDataList;
import exceptions.AppDataErrorCode;
import exceptions.DatabaseException;
import app.form.FormEntry;
import app.form.FormEntryValue;
import app.form.FormPage;
import app.form.FormWidgetInfo;
import records.AppAssetRecord;
import records.AppRecordData;
import records.AppRecordMetaData;
import sqlite.SqLiteContractManager;
import app.records.AppAssetStore;
import app.records.AppDataContract;
import app.records.AppStore;
import app.records.AssetStore;
import app.status.AppEnums.AppDataKind;
import app.status.AppEnums.AppStatus;
import userlist.UserListManager;
import app.widget2.WidgetTypes;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.multiformdata.AdditionalAssetInfo;
import net.quaritor.snap.model.multiformdata.WidgetData;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;
import net.quaritor.snap.utils.StorageHelper;

import org.jetbrains.annotations.NotNull;

public class UpdateAppDataHandler implements AppDataUpdater {
    public static final String FIELD_COLLECTION = "fieldCollection";
    public static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";
    private final SqLiteContractManager contractManager;
    private final GsonHelper gsonHelper;
    private final AppConfigDao appConfigDao;
    private final DeviceIdStore appConfig;
    private final StorageHelper storageHelper;
    private final UserListManager userListManager;
    /**
     * Comma-joined asset ids of the field last handled by collectFieldAssetIds; it is reset to ""
     * on each call, so the caller must read it before handling the next field.
     */
    private String assetIdsCsv;
    /**
     * Extra info for every asset seen in one update, keyed by asset id; updateAppData recreates it
     * per update and attaches it to the saved record.
     */
    private HashMap<String, AdditionalAssetInfo> assetDataMap;
    /**
     * Id of the asset last handled by saveAssetLocally, read by processWidgetField right after
     * each call; it is set even when the save fails.
     */
    private String currentAssetId;

    @Inject
    public UpdateAppDataHandler(final SqLiteContractManager contractManager,
                                final GsonHelper gsonHelper,
                                final AppConfigDao appConfigDao,
                                final DeviceIdStore appConfig,
                                final StorageHelper storageHelper,
                                final UserListManager userListManager) {
        this.contractManager = contractManager;
        this.gsonHelper = gsonHelper;
        this.appConfig = appConfig;
        this.appConfigDao = appConfigDao;
        this.storageHelper = storageHelper;
        this.userListManager = userListManager;
    }

    /**
     * Flags as deleted each id that SnapUtils.subtractAssetIds returns for the previous and new id
     * lists, skipping empty ids; an empty stored value splits into one empty string, so the skip
     * stops a lookup for "".
     */
    private void markStaleAssetsDeleted(List<String> newAssetIds,
                                        String[] previousAssetIds,
                                        String deviceId,
                                        AppRecordMetaData appRecordMetaData) {
        List<String> deletedAssetIds = SnapUtils.subtractAssetIds(previousAssetIds, newAssetIds);
        boolean deleteFlag = true;
        for (String assetId : deletedAssetIds) {
            if (!assetId.isEmpty()) {
                markAssetDocumentDeleted(assetId, deleteFlag, deviceId, appRecordMetaData);
            }
        }
    }

    /**
     * Returns true at once for an asset already stored (its id is among the previous ids), with no
     * file move. Otherwise it gives the asset a random id, moves its file and inserts a new asset
     * record. It returns false if the move fails, and in that case no record is inserted.
     */
    private boolean saveAssetLocally(final AssetData assetData,
                                     final String[] previousAssetIds,
                                     final AppRecordMetaData appRecordMetaData,
                                     final String deviceId) {
        currentAssetId = "";
        if (Arrays.asList(previousAssetIds).contains(assetData.getAssetGenyId())) {
            currentAssetId = assetData.getAssetGenyId();
            return true;
        } else {
            currentAssetId = SnapUtils.randomUuid();
        }

        final AppAssetRecord appAssetRecord = new AppAssetRecord();
        final String currentDateTime = SnapUtils.getTimestampString();

        appAssetRecord.setDataKind(AppDataKind.ASSETDATA.getValue());
        AppRecordMetaData assetInfo = appAssetRecord.getMetaData();
        assetInfo.setRecordId(currentAssetId);
        // The new id is written back into the caller's AssetData here, so the id list and map
        // built by processWidgetField refer to the new id, not the client's.
        assetData.setAssetGenyId(currentAssetId);
        assetInfo.setAppId(appRecordMetaData.getAppId());
        assetInfo.setAppVersion(appRecordMetaData.getAppVersion());
        assetInfo.setEnvironmentId(appRecordMetaData.getEnvironmentId());
        AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appRecordMetaData.getAppId(), deviceId, appRecordMetaData.getEnvironmentId());
        // A missing app config gives an empty key name instead of failing the save.
        assetInfo.setKeyName(appConfigInfo != null ? appConfigInfo.getKeyName() : "");
        assetInfo.setParentRecordId(appRecordMetaData.getRecordId());
        assetInfo.setDeviceAppId(String.valueOf(appConfig.getAppIdFor(deviceId)));
        assetInfo.setModifiedDate(currentDateTime);
        assetInfo.setCreatedDate(appRecordMetaData.getCreatedDate());
        assetInfo.setCreatedBy(deviceId);
        assetInfo.setModifiedBy(deviceId);
        assetInfo.setRecordState(appRecordMetaData.getRecordState());
        assetInfo.setCreatedByUserId(appRecordMetaData.getCreatedByUserId());
        assetInfo.setAssignees(appRecordMetaData.getAssignees());
        appAssetRecord.setId(currentAssetId);
        File file = new File(assetData.getLocalPath());
        String appDataDirectory = storageHelper.getAppDataDirectory(assetInfo.getDataKind(), deviceId, String.valueOf(assetInfo.getAppId()), assetInfo.getEnvironmentId());
        // The stored file is named after the asset id plus the source file's extension; for an id
        // X and a source ending in .jpg, the path becomes the data directory, separator, then
        // X.jpg.
        final String assetFileName = currentAssetId + "." + SnapUtils.getFileExtension(file);
        String fileFullPath = appDataDirectory + File.separator + assetFileName;
        boolean flag = storageHelper.moveFile(file, fileFullPath);
        // Returns before the record and AssetData are touched, so a failed move leaves the asset's
        // local path pointing at the original file.
        if (!flag) {
            return false;
        }
        assetData.setFileName(SnapUtils.getFileNameFromPath(fileFullPath));
        assetData.setLocalPath(fileFullPath);
        appAssetRecord.setAssetData(assetData);
        appAssetRecord.setNew(true);
        appAssetRecord.setDirty(true);
        appAssetRecord.setSynced(false);
        final AppAssetStore appAssetStore = (AppAssetStore) getAssetStore(deviceId);
        return appAssetStore.insertAssetRecord(appAssetRecord, deviceId);
    }

    /**
     * Moves a numeric createdBy into createdByUserId and puts EMPTY_GUID in createdBy; for example
     * "42" becomes createdByUserId "42". A non-numeric value only logs and stays as it is.
     */
    private void setCreatedBy(AppRecordMetaData appRecordMetadata) {
        try {
            Integer.parseInt(appRecordMetadata.getCreatedBy());
            appRecordMetadata.setCreatedByUserId(appRecordMetadata.getCreatedBy());
            appRecordMetadata.setCreatedBy(EMPTY_GUID);
        } catch (NumberFormatException e) {
            Logger.logException("[UpdateAppDataHandler][setCreatedBy] Do nothing as created by is not an integer value", e);
        }
    }

    /**
     * Returns true only to signal a failed asset save, which tells collectFieldAssetIds to stop;
     * it returns false when the stored widget has another id, when the value holds no asset list,
     * or when all saves succeed.
     */
    private boolean processWidgetField(AppRecordMetaData appRecordMetaData,
                                       String key,
                                       Object value,
                                       ArrayList<Boolean> assetDataList,
                                       ArrayList<String> assetFileNames,
                                       WidgetData prevWidgetData,
                                       String deviceId) {
        if (prevWidgetData.getWidgetDataGenyId().equals(key)) {
            // The stored value of an asset field is a comma-separated list of asset ids; these are
            // the ids the edit may keep or drop.
            final String[] prevAssetIds = String.valueOf(prevWidgetData.getWidgetValue()).split(",");
            // The value is serialized and parsed again so that a loosely typed object (for example
            // a parsed map) becomes a typed AssetDataList.
            final AssetDataList list = gsonHelper.fromJson(gsonHelper.toJson(value),
                    AssetDataList.class);
            if (list != null) {
                for (AssetData assetData : list.getItems()) {
                    assetData.setWidgetDataGenyId(key);
                    boolean isProcessed = saveAssetLocally(assetData, prevAssetIds, appRecordMetaData, deviceId);
                    assetDataList.add(isProcessed);
                    assetFileNames.add(currentAssetId);
                    final AdditionalAssetInfo assetInfo = toFormAsset(assetData);
                    assetDataMap.put(currentAssetId, assetInfo);
                }

                // Stale assets are flagged deleted only after every save in the field succeeds, so
                // a failed update does not drop old assets.
                if (assetDataList.contains(false)) {
                    return true;
                } else {
                    markStaleAssetsDeleted(assetFileNames, prevAssetIds, deviceId, appRecordMetaData);
                }
            }
        }
        return false;
    }

    @NotNull
    private static AdditionalAssetInfo toFormAsset(AssetData assetData) {
        AdditionalAssetInfo asset = new AdditionalAssetInfo();
        asset.setAdditionalInfo(assetData.getAdditionalInfo());
        return asset;
    }

    private AssetStore getAssetStore(String deviceId) {
        return contractManager.getAssetStore(deviceId);
    }

    private AppStore getAppDataStore(String deviceId) {
        return contractManager.getAppStore(deviceId);
    }

    /**
     * Returns false if any asset save fails, and true otherwise, leaving the field's ids in
     * assetIdsCsv. If no stored widget has this key, nothing is saved and the result is an empty
     * list. It throws DatabaseException if the stored record is null.
     */
    private boolean collectFieldAssetIds(AppRecordMetaData appRecordMetaData,
                                         String key,
                                         Object value,
                                         String deviceId,
                                         AppRecordData appRecordDataInDB) throws DatabaseException {
        assetIdsCsv = "";
        ArrayList<Boolean> assetDataList = new ArrayList<>();
        ArrayList<String> assetFileNames = new ArrayList<>();

        if (appRecordDataInDB == null) {
            throw new DatabaseException("Record no more exists", AppDataErrorCode.RECORD_ID_NOT_FOUND_EXCEPTION);
        }

        for (WidgetData prevWidgetData : appRecordDataInDB.getWidgetDataList()) {
            if (processWidgetField(appRecordMetaData, key, value, assetDataList,
                    assetFileNames, prevWidgetData, deviceId)) {
                return false;
            }
        }
        // Turns the list's text form into plain CSV; for example [a, b] becomes "a,b", and an
        // empty list becomes "".
        assetIdsCsv = assetFileNames.toString().replace("[", "").replace("]",
                "").replace(", ", ",");

        return true;
    }

    /**
     * Merges the stored record into the incoming one, rewrites asset fields and saves the result.
     * It returns false without writing the record if any asset save fails, although assets saved
     * before that point stay stored. It throws DatabaseException if the stored record or its
     * metadata can't be read.
     */
    @Override
    public boolean updateAppData(final AppRecordData appRecordData, final String deviceId) throws DatabaseException {
        final AppDataContract appDataStore = (AppDataContract) getAppDataStore(deviceId);
        final String recordData = appDataStore.getRecordJson(String.valueOf(appRecordData.getMetaData().getAppId()),
                appRecordData.getMetaData().getEnvironmentId(), deviceId, appRecordData.getMetaData().getRecordId());

        // The stored record is read first because revision, document id, schema version, form id
        // and the original creation metadata come only from it.
        final AppRecordData appRecordDataInDB = gsonHelper.fromJson(recordData, AppRecordData.class);
        if (appRecordDataInDB == null) {
            throw new DatabaseException("AppRecordData no more exists", AppDataErrorCode.RECORD_ID_NOT_FOUND_EXCEPTION);
        }
        final AppRecordMetaData appRecordMetaData = appRecordDataInDB.getMetaData();
        if (appRecordMetaData == null) {
            throw new DatabaseException("AppRecordMetaData no more exists", AppDataErrorCode.RECORD_CORRUPT);
        }
        // The stored metadata is the base; only environment, modifier, modified date, key name,
        // record state and assignees come from the caller or the app config.
        appRecordMetaData.setEnvironmentId(appRecordData.getMetaData().getEnvironmentId());
        AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appRecordMetaData.getAppId(), deviceId, appRecordMetaData.getEnvironmentId());

        String keyName = appConfigInfo != null ? appConfigInfo.getKeyName() : "";

        String currentDateTime = SnapUtils.getTimestampString();
        appRecordMetaData.setModifiedBy(deviceId);
        appRecordMetaData.setModifiedDate(currentDateTime);
        appRecordMetaData.setKeyName(keyName);
        appRecordMetaData.setRecordState(appRecordData.getMetaData().getRecordState());
        appRecordMetaData.setAssignees(appRecordData.getMetaData().getAssignees());
        // From here on appRecordData.getMetaData() returns the merged stored metadata, which is
        // what the asset helpers copy into new asset records.
        appRecordData.setMetaData(appRecordMetaData);
        appRecordData.setDataKind(AppDataKind.APPDATA.getValue());
        appRecordData.setRevision(appRecordDataInDB.getRevision());
        appRecordData.setDocumentId(appRecordDataInDB.getDocumentId());
        appRecordData.setStatus(AppStatus.ACTIVE.getId());
        appRecordData.setSchemaVersion(appRecordDataInDB.getSchemaVersion());
        appRecordData.setFormId(appRecordDataInDB.getFormId());
        assetDataMap = new HashMap<>();

        for (final WidgetData widgetData : appRecordData.getWidgetDataList()) {
            boolean isProcessed = true;
            // Type names are compared ignoring case, so "JIMAGE" and "jimage" are both treated as
            // asset fields.
            if ("Jimage".equalsIgnoreCase(widgetData.getWidgetDataType()) ||
                    "Jaudio".equalsIgnoreCase(widgetData.getWidgetDataType()) ||
                    "Jfile".equalsIgnoreCase(widgetData.getWidgetDataType())) {

                isProcessed = collectFieldAssetIds(appRecordData.getMetaData(),
                        widgetData.getWidgetDataGenyId(),
                        widgetData.getWidgetValue(),
                        deviceId,
                        appRecordDataInDB);
                // The widget value is replaced by the asset id CSV even when processing failed; in
                // that case the method returns below before anything is saved.
                widgetData.setWidgetValue(assetIdsCsv);
            }
            if (WidgetTypes.WidgetType.REPEATER.getValue().equalsIgnoreCase(widgetData.getWidgetType())) {
                boolean hasAssetData = false;
                // A repeater's value must be a JSON string holding a FormPage; each entry value is
                // matched to its widget definition by widget data id.
                FormPage formPage = gsonHelper.fromJson((String) widgetData.getWidgetValue(), FormPage.class);
                for (FormEntry formEntry : formPage.getEntries()) {
                    for (FormEntryValue formEntryValue : formEntry.getValues()) {
                        // Every entry value needs a widget with the same data id in the page,
                        // otherwise get() throws NoSuchElementException.
                        FormWidgetInfo widgetInfo = formPage.getWidgets().stream().filter(formWidget -> formWidget.getWidgetDataGenyId().equals(formEntryValue.getWidgetDataGenyId())).findFirst().get();
                        if ("Jimage".equalsIgnoreCase(widgetInfo.getWidgetDataType()) ||
                                "Jaudio".equalsIgnoreCase(widgetInfo.getWidgetDataType()) ||
                                "Jfile".equalsIgnoreCase(widgetInfo.getWidgetDataType())) {
                            hasAssetData = true;
                            // A failure here does not stop the repeater loop; the remaining
                            // entries are still processed, and the update returns false once this
                            // widget is done.
                            if (!collectFieldAssetIds(appRecordData.getMetaData(),
                                    formEntryValue.getWidgetDataGenyId(),
                                    formEntryValue.getWidgetValue(),
                                    deviceId,
                                    appRecordDataInDB)) {
                                isProcessed = false;
                            }
                            formEntryValue.setWidgetValue(assetIdsCsv);
                        }
                    }

                }
                // The repeater value is written back only when it held at least one asset field,
                // so repeaters without assets keep their original string.
                if (hasAssetData) {
                    widgetData.setWidgetValue(gsonHelper.toJson(formPage));
                }
            }
            if (WidgetTypes.WidgetType.USER_LIST.getValue().equalsIgnoreCase(widgetData.getWidgetType())
                    || WidgetTypes.WidgetType.GROUP_LIST.getValue().equalsIgnoreCase(widgetData.getWidgetType())) {
                // User and group list widgets are passed on only when the merged metadata has
                // assignees.
                if (appRecordData.getMetaData().getAssignees() != null) {
                    userListManager.updateUserList(deviceId, widgetData, appRecordData);
                }
            }

            // The failure check runs after all three widget kinds are handled, so one widget can
            // be both processed and failed.
            if (!isProcessed) {
                return false;
            }
        }
        appRecordData.setAssetDataMap(assetDataMap);
        // The record is written only after every widget succeeded; its result is what this method
        // returns.
        final boolean updateData = appDataStore.updateRecord(appRecordData, deviceId);
        Logger.logDebug("[UpdateAppDataHandler][updateAppData] Data Update "
                + updateData);
        return updateData;
    }


    /**
     * Rejects a null record, or one with a null or empty widget list, by returning false;
     * otherwise it returns the result of updateAppData.
     */
    @Override
    public boolean updateData(final AppRecordData updateAppRecordData, final String deviceId) throws DatabaseException {
        boolean result = true;
        if (updateAppRecordData != null && updateAppRecordData.getWidgetDataList() != null
                && !updateAppRecordData.getWidgetDataList().isEmpty()) {
            result = updateAppData(updateAppRecordData, deviceId);
        } else {
            Logger.logError("[UpdateAppDataHandler][updateData] updating failed due to schema generation exception");
            result = false;
        }
        return result;
    }


    /**
     * Marks an asset document for deletion in an app data update process.
     *
     * @param assetGenyId       The GENY ID of the asset to be marked for deletion.
     * @param delete            A boolean flag indicating whether the asset should be marked for deletion.
     * @param deviceId          The id of the device.
     * @param appRecordMetaData The metadata associated with the app data containing the asset.
     */
    public void markAssetDocumentDeleted(final String assetGenyId, final boolean delete,
                                         final String deviceId, final AppRecordMetaData appRecordMetaData) {
        // Every exception, including a failed store lookup or cast, is caught and only logged, so
        // callers never learn of a failure.
        try {
            final AppAssetStore appAssetedDataStore = (AppAssetStore) getAssetStore(deviceId);

            AppAssetRecord appAssetRecordData = appAssetedDataStore.getAssetRecord(String.valueOf(appRecordMetaData.getAppId()),
                    appRecordMetaData.getEnvironmentId(), deviceId, assetGenyId, gsonHelper);
            if (appAssetRecordData == null) {
                Logger.logError("[UpdateAppDataHandler][markAssetDocumentDeleted] appAssetRecordData is null");
            } else {
                // The file URI is read before the record changes, so the file can be removed in
                // either branch.
                boolean isAlreadyDeleted = appAssetRecordData.isDeleted();
                String fileURI = appAssetRecordData.getAssetData().getFileUri();
                // A record already flagged deleted is removed from the store; otherwise it is only
                // flagged, with the delete argument, and marked dirty.
                if (isAlreadyDeleted) {
                    appAssetedDataStore.deleteAssetRecord(String.valueOf(appRecordMetaData.getAppId()),
                            appRecordMetaData.getEnvironmentId(), deviceId, assetGenyId);
                } else {
                    final AppRecordMetaData assetDataMetaData = appAssetRecordData.getMetaData();
                    assetDataMetaData.setDeleted(delete);
                    assetDataMetaData.setModifiedBy(deviceId);
                    assetDataMetaData.setModifiedDate(SnapUtils.getTimestampString());
                    if (appConfigDao != null) {
                        AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(assetDataMetaData.getAppId(), deviceId, assetDataMetaData.getEnvironmentId());
                        assetDataMetaData.setKeyName(appConfigInfo != null ? appConfigInfo.getKeyName() : "");
                    }
                    // Runs before the record is serialized, so a numeric createdBy is moved into
                    // createdByUserId in the stored JSON.
                    setCreatedBy(assetDataMetaData);
                    appAssetRecordData.setMetaData(assetDataMetaData);
                    appAssetRecordData.setDirty(true);
                    String jsonRecord = gsonHelper.toJsonString(appAssetRecordData);
                    appAssetedDataStore.updateAssetRecord(String.valueOf(assetDataMetaData.getAppId()), assetDataMetaData.getEnvironmentId(), deviceId, jsonRecord, true, assetGenyId, appAssetRecordData);
                }
                // The asset's file is removed in both branches, through deleteDirectory on its
                // file URI.
                deleteAssetFile(fileURI);
            }
        } catch (Exception e1) {
            Logger.logException("[UpdateAppDataHandler][markAssetDocumentDeleted]", e1);
        }
    }

    private void deleteAssetFile(final String fileURI) {
        storageHelper.deleteDirectory(fileURI);
    }
}
