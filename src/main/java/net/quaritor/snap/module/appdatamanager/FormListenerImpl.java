package net.quaritor.snap.module.appdatamanager;

import com.google.inject.Inject;

import org.apache.cordova.CallbackContext;

import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import records.AppRecordData;

/**
 * Stores a form that the web app submits (the JSON of an AppRecordData) through the FormDataManager
 * of its tenant, app and environment. A form without a record id is a new record, and the insert
 * result goes back to the web app at once. A form with a record id changes that record; the
 * outcome is told to the DataUpdateListener and the submit answers "updateFlow".
 */
public class FormListenerImpl implements FormListener {
    static final String UPDATE_FLOW = "updateFlow";

    private final FormDataManagerCollection formDataManagerCollection;
    private final GsonHelper gsonHelper;

    @Inject
    FormListenerImpl(FormDataManagerCollection formDataManagerCollection, GsonHelper gsonHelper) {
        this.formDataManagerCollection = formDataManagerCollection;
        this.gsonHelper = gsonHelper;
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
        formDataManager.updateData(appRecordData, deviceId);
        int errorCode = formDataManager.getErrorCode();
        if (FormDataManager.SubmitStatus.SUBMIT_NO_ERROR.toInt() == errorCode) {
            dataUpdateListener.updateDataSuccess(recordId, callbackContext);
        } else {
            dataUpdateListener.updateDataError(String.valueOf(errorCode), errorCode, false, callbackContext);
        }
        return UPDATE_FLOW;
    }

    @Override
    public int getSubmitStatus(String deviceId, int appId, String environmentId) {
        return formDataManagerCollection.getSuitableObject(deviceId, appId, environmentId).getErrorCode();
    }
}
