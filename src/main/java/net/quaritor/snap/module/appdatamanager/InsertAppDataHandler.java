package net.quaritor.snap.module.appdatamanager;

import com.google.inject.Inject;

import app.records.AppDataContract;
import app.status.AppEnums.AppDataKind;
import app.status.AppEnums.AppStatus;
import exceptions.AppDataErrorCode;
import exceptions.DatabaseException;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.multiformdata.WidgetData;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.SnapUtils;
import records.AppRecordData;
import records.AppRecordMetaData;
import sqlite.SqLiteContractManager;

/**
 * Stores a new form record. The record is first stored with its asset fields (image, audio, file)
 * empty; the AppDataUpdater then moves the asset files into the app's storage, makes their asset
 * records and stores the values, as it does for an edit. A record without an app version gets the
 * installed one. The insert result is the new record's id.
 */
public class InsertAppDataHandler {
    private final SqLiteContractManager contractManager;
    private final AppDataUpdater appDataUpdater;
    private final GsonHelper gsonHelper;
    private final AppConfigDao appConfigDao;
    private String insertResult = "";

    @Inject
    public InsertAppDataHandler(SqLiteContractManager contractManager, AppDataUpdater appDataUpdater,
                                GsonHelper gsonHelper, AppConfigDao appConfigDao) {
        this.contractManager = contractManager;
        this.appDataUpdater = appDataUpdater;
        this.gsonHelper = gsonHelper;
        this.appConfigDao = appConfigDao;
    }

    public void insertData(AppRecordData appRecordData, String appStoreId) throws DatabaseException {
        insertResult = "";
        AppRecordMetaData metaData = appRecordData.getMetaData();
        if (metaData.getRecordId() == null || metaData.getRecordId().isEmpty()) {
            metaData.setRecordId(SnapUtils.randomUuid());
        }
        String now = SnapUtils.getTimestampString();
        metaData.setCreatedDate(now);
        metaData.setModifiedDate(now);
        metaData.setCreatedBy(appStoreId);
        metaData.setModifiedBy(appStoreId);
        metaData.setDeviceId(appStoreId);
        if (metaData.getAppVersion() == null || metaData.getAppVersion().isEmpty()) {
            // The record belongs to the installed version, which its app's replications sync.
            AppConfigInfo app = appConfigDao.getAppDetailById(metaData.getAppId(), appStoreId, metaData.getEnvironmentId());
            metaData.setAppVersion(app != null ? app.getAppVersion() : "");
        }
        appRecordData.setDataKind(AppDataKind.APPDATA.getValue());
        appRecordData.setStatus(AppStatus.ACTIVE.getId());
        appRecordData.setDocumentId(metaData.getRecordId());
        appRecordData.setPendingSync(true);

        AppRecordData emptyRecord = gsonHelper.fromJson(gsonHelper.toJson(appRecordData), AppRecordData.class);
        for (WidgetData widgetData : emptyRecord.getWidgetDataList()) {
            String dataType = widgetData.getWidgetDataType();
            if ("Jimage".equalsIgnoreCase(dataType) || "Jaudio".equalsIgnoreCase(dataType)
                    || "Jfile".equalsIgnoreCase(dataType)) {
                widgetData.setWidgetValue("");
            }
        }
        AppDataContract appStore = (AppDataContract) contractManager.getAppStore(appStoreId);
        if (!appStore.saveAppRecord(emptyRecord, appStoreId)) {
            throw new DatabaseException("Record not saved", AppDataErrorCode.DEFAULT);
        }
        if (!appDataUpdater.updateAppData(appRecordData, appStoreId)) {
            throw new DatabaseException("Record values not saved", AppDataErrorCode.DEFAULT);
        }
        insertResult = metaData.getRecordId();
    }

    public String getInsertResult() {
        return insertResult;
    }
}
