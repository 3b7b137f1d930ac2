package net.quaritor.snap.module.appdatamanager;

import com.google.inject.Inject;

import org.apache.cordova.CallbackContext;

import app.records.AppDataContract;
import contract.ContractManager;
import environment.AppDeviceEnvironmentDetails;
import net.quaritor.snap.module.appdatamanager.checkincheckout.RecordEditManager;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import records.AppRecordData;
import records.RecordCheckInData;
import records.RecordFetchCallback;
import sqlite.SqLiteContractManager;

/**
 * Stores a form that the web app submits (the JSON of an AppRecordData) through the FormDataManager
 * of its tenant, app and environment. A form without a record id is a new record, and the insert
 * result goes back to the web app at once. A form with a record id changes that record; the
 * outcome is told to the DataUpdateListener and the submit answers "updateFlow". A record that the
 * server already holds, of an app that syncs both ways, is changed under its lock: checked out,
 * stored, pushed and checked in again (RecordEditManager), and the outcome is told after the check-in.
 */
public class FormListenerImpl implements FormListener {
    static final String UPDATE_FLOW = "updateFlow";

    private final FormDataManagerCollection formDataManagerCollection;
    private final GsonHelper gsonHelper;
    private final CheckInCheckOutProvider checkInCheckOutProvider;
    private final ContractManager contractManager;
    private final SqLiteContractManager sqLiteContractManager;

    @Inject
    FormListenerImpl(FormDataManagerCollection formDataManagerCollection, GsonHelper gsonHelper, CheckInCheckOutProvider checkInCheckOutProvider,
                     ContractManager contractManager, SqLiteContractManager sqLiteContractManager) {
        this.formDataManagerCollection = formDataManagerCollection;
        this.gsonHelper = gsonHelper;
        this.checkInCheckOutProvider = checkInCheckOutProvider;
        this.contractManager = contractManager;
        this.sqLiteContractManager = sqLiteContractManager;
    }

    @Override
    public String submitFormData(String formData, DataUpdateListener dataUpdateListener, CallbackContext callbackContext,
                                 String deviceId, int appId, String environmentId, boolean isAppLocked) {
        FormDataManager formDataManager = formDataManagerCollection.getSuitableObject(deviceId, appId, environmentId);
        AppRecordData appRecordData;
        try {
            appRecordData = gsonHelper.fromJson(formData, AppRecordData.class);
        } catch (RuntimeException e) {
            Logger.logException("[FormListenerImpl][submitFormData] form data is not a record", e);
            return "";
        }
        if (appRecordData == null) {
            return "";
        }
        appRecordData.getMetaData().setAppId(appId);
        appRecordData.getMetaData().setEnvironmentId(environmentId);
        String recordId = appRecordData.getRecordId();
        if (recordId == null || recordId.isEmpty()) {
            return formDataManager.insertData(appRecordData, deviceId);
        }
        if (contractManager.getAppContract(deviceId, appId, environmentId).isTwoWaySync(deviceId, appId, environmentId)
                && ((AppDataContract) sqLiteContractManager.getAppStore(deviceId)).isRecordEditable(String.valueOf(appId), environmentId, deviceId, recordId)) {
            updateUnderLock(formDataManager, appRecordData, new AppDeviceEnvironmentDetails(deviceId, appId, environmentId), dataUpdateListener, callbackContext);
            return UPDATE_FLOW;
        }
        if (update(formDataManager, appRecordData, deviceId, dataUpdateListener, callbackContext)) {
            dataUpdateListener.updateDataSuccess(recordId, callbackContext);
        }
        return UPDATE_FLOW;
    }

    /** Stores the change; true when it is stored, else the listener is told the error. */
    private static boolean update(FormDataManager formDataManager, AppRecordData appRecordData, String deviceId,
                                  DataUpdateListener dataUpdateListener, CallbackContext callbackContext) {
        formDataManager.updateData(appRecordData, deviceId);
        int errorCode = formDataManager.getErrorCode();
        if (FormDataManager.SubmitStatus.SUBMIT_NO_ERROR.toInt() == errorCode) {
            return true;
        }
        dataUpdateListener.updateDataError(String.valueOf(errorCode), errorCode, false, callbackContext);
        return false;
    }

    /** Check-out, then the change stored and pushed, then check-in (RecordEditManager with a push required). */
    private void updateUnderLock(FormDataManager formDataManager, AppRecordData appRecordData, AppDeviceEnvironmentDetails record,
                                 DataUpdateListener dataUpdateListener, CallbackContext callbackContext) {
        RecordEditManager editManager = checkInCheckOutProvider.getSuitableObject(record.getDeviceId(), record.getAppId(), record.getEnvironmentId());
        String recordId = appRecordData.getRecordId();
        RecordCheckInData edit = new RecordCheckInData(recordId, recordId, record, new RecordFetchCallback() {
            @Override
            public void fetchDataSuccess(String recordTag, boolean checkedIn, String deviceId, int appId, String environmentId) {
                if (checkedIn) {
                    dataUpdateListener.updateDataSuccess(recordId, callbackContext);
                } else if (update(formDataManager, appRecordData, deviceId, dataUpdateListener, callbackContext)) {
                    editManager.startRecordReplication();
                }
            }

            @Override
            public void fetchDataError(String message, boolean checkedIn, String recordTag) {
                dataUpdateListener.updateDataError(message, FormDataManager.SubmitStatus.SUBMIT_DEFAULT_ERROR.toInt(), false, callbackContext);
            }
        });
        edit.setFormId(appRecordData.getMetaData().getFormId());
        // a specific record's replication goes by the record's id (CustomReplicationDao)
        edit.setReplicationId(recordId);
        edit.setPushRequired(true);
        editManager.editRecord(edit);
    }

    @Override
    public int getSubmitStatus(String deviceId, int appId, String environmentId) {
        return formDataManagerCollection.getSuitableObject(deviceId, appId, environmentId).getErrorCode();
    }
}
