/*
 * Decides whether a record can be edited directly or needs a lock checkout, and turns server lock
 * error codes into user-facing messages. checkRecordEditable checks three things in order: whether
 * the app syncs two ways, what the device's lock store says, and the device's connection status.
 * getErrorMessage maps a code to a string and logs an event whenever app config info is present.
 * For code 707 it also deletes the local record and sends a Sync_End local broadcast. Stores are
 * looked up by device id from the SQLite contract manager on every call; no state is kept besides
 * the injected collaborators.
 */
package net.quaritor.snap.module.appdatamanager.checkincheckout;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import contract.ContractManager;
import environment.AppDeviceEnvironmentDetails;
import dialogs.FormFieldKeys;
import lockdocs.CustomSpecificReplicationDetails;
import net.quaritor.snap.R;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.model.ConnectionStatus;
import net.quaritor.snap.model.OperationStatus;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.utils.Logger;
import records.AppRecordMetaData;
import records.RecordCheckInData;
import sqlite.SqLiteContractManager;
import app.records.AppDataContract;
import app.records.AppStore;
import app.records.RecordContract;
import app.records.RecordDeleteHelper;
import text.StringHelper;

public class RecordEditHelperV1 {

    private final Context context;
    private final GlobalSettingsManager globalSettingsManager;
    private final SqLiteContractManager sqLiteContractManager;
    private final EventLogsDaoHelper eventLogsDaoHelper;
    /**
     * Used by formatLockError to split a seconds count into whole minutes and leftover seconds.
     */
    private static final int SECONDS_PER_MINUTE = 60;
    private final ContractManager contractManager;

    @Inject
    public RecordEditHelperV1(Context context, SqLiteContractManager sqLiteContractManager, GlobalSettingsManager globalSettingsManager, ContractManager contractManager, EventLogsDaoHelper eventLogsDaoHelper) {
        this.context = context;
        this.sqLiteContractManager = sqLiteContractManager;
        this.globalSettingsManager = globalSettingsManager;
        this.contractManager = contractManager;
        this.eventLogsDaoHelper = eventLogsDaoHelper;

    }

    /**
     * Deletes the local copy of a record the server reports as missing, then broadcasts Sync_End
     * with a pull count of 1 so broadcastSyncEnd's positive-count check passes. It does nothing if
     * there is no app config info. The device's record contract is cast to RecordDeleteHelper, so
     * another implementation would throw ClassCastException here.
     */
    private void handleRecordNotFound(CustomSpecificReplicationDetails replicationDetail){
        AppConfigInfo appConfigInfo = replicationDetail.getAppConfigInfo();
        if(appConfigInfo != null){
            RecordDeleteHelper recordDeleteHelper = (RecordDeleteHelper) getRecordStore(appConfigInfo.getDeviceId());
            recordDeleteHelper.deleteRecord(appConfigInfo.getId(), appConfigInfo.getEnvironmentId(), replicationDetail.getRecordCheckInData().getRecordId(), appConfigInfo.getDeviceId());
            broadcastSyncEnd(replicationDetail.getRecordCheckInData(), 1);
        }

    }

    /**
     * errorData should be a decimal count of seconds. For example, "125" gives 125 / 60 = 2
     * minutes, then 125 - 120 = 5 seconds, so the message is filled with "2" and "5". Null or
     * non-numeric input throws NumberFormatException, which is caught and logged, and the generic
     * locking error text is returned instead.
     */
    private String formatLockError(String errorData) {
        String defaultErrorMessage = context.getString(R.string.error_while_locking);
        try {
            int remainingTimeInSeconds = Integer.parseInt(errorData);
            int remainingTimeInMinutes = remainingTimeInSeconds / SECONDS_PER_MINUTE;
            int remainingTimeInMinutesInSeconds = remainingTimeInMinutes * SECONDS_PER_MINUTE;
            int remainingTimeInSecondsRemaining = remainingTimeInSeconds - remainingTimeInMinutesInSeconds;

            return context.getString(R.string.lock_taken_by_other_user,
                    String.valueOf(remainingTimeInMinutes),
                    String.valueOf(remainingTimeInSecondsRemaining));

        } catch (Exception e) {
            Logger.logError("[AppDataReplication][formatLockError] formatLockError" + e);
        }
        return defaultErrorMessage;
    }

    /**
     * Fetched anew on each call, so each lookup uses the store currently registered for that
     * device.
     */
    private AppStore getLockStore(String deviceId) {
        return sqLiteContractManager.getAppStore(deviceId);
    }

    private RecordContract getRecordStore(String deviceId) {
        return sqLiteContractManager.getRecordContract(deviceId);
    }
    
    /**
     * Returns the message for a lock error code. 720 returns the code itself as text and 701
     * returns the literal "30". Unknown codes fall back to the generic locking error.
     * replicationDetails must not be null, because the 707 branch and the logging both read from
     * it.
     */
    public String getErrorMessage(CustomSpecificReplicationDetails replicationDetails, int errorcode, String errorData) {
        String errorMessage;
        switch (errorcode) {
            case 720:
                errorMessage = String.valueOf(720);
                break;
            case 708:
                errorMessage = context.getString(R.string.hard_lock_taken_by_other_user);
                break;
            case 710:
                errorMessage = context.getString(R.string.error_getting_lock_doc_detail);
                break;
            case 706:
                errorMessage = context.getString(R.string.data_is_not_available_on_server);
                break;
            case 701:
                errorMessage = "30";
                break;
            case 707:
                // The push-required flag chooses between the not-found and not-exist messages.
                // Either way, the local record is then removed.
                if (replicationDetails.getRecordCheckInData().isPushRequired()) {
                    errorMessage = context.getString(R.string.record_not_found);
                } else {
                    errorMessage = context.getString(R.string.record_not_exist);
                }
                // Deletion and its broadcast happen before the event is logged and before the
                // message is returned.
                handleRecordNotFound(replicationDetails);
                break;
            case 709:
                errorMessage = formatLockError(errorData);
                break;
            default:
                errorMessage = context.getString(R.string.error_while_locking);
                break;
        }
        
         // Every code is logged, including unknown ones, as long as app config info is present.
         // Without it, only the message is returned.
         AppConfigInfo appConfigInfo = replicationDetails.getAppConfigInfo();
         if (null != appConfigInfo) {
             EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
             eventLogBuilder.setAppId(appConfigInfo.getId());
             eventLogBuilder.setAppName(appConfigInfo.getAppName());
             eventLogBuilder.setEnvironmentId(appConfigInfo.getEnvironmentId());
             eventLogBuilder.setClassName("RecordEditHelper1");
             eventLogBuilder.setMethodName("getErrorMessage");
             eventLogBuilder.setAppGuid(appConfigInfo.getAppGuid());
             eventLogBuilder.setAppVersionGuid(appConfigInfo.getAppVersionGuid());
             eventLogBuilder.setThreadId(Thread.currentThread().getId());
             eventLogBuilder.setCategory(LogCategory.APP);
             eventLogBuilder.setLevel(LogLevel.ERROR);
             // The event's device id comes from the check-in data's environment details, not from
             // the app config. The version string is escaped before it is stored.
             eventLogsDaoHelper.saveLog(EventLog.create("el_record_locked_by_other_user_v1", replicationDetails.getRecordCheckInData().getDeviceEnvironmentDetails().getDeviceId(), eventLogBuilder, new String[]{appConfigInfo.getAppName(), StringHelper.escape(appConfigInfo.getAppVersion()), appConfigInfo.getAppVersionGuid(), appConfigInfo.getAppVersionId()}));
         }
         return errorMessage;
    }

    /**
     * Starts as SUCCESS_EDIT and only changes when the app syncs two ways and the store's
     * isRecordEditable returns true.
     */
    public OperationStatus checkRecordEditable(String recordId, AppDeviceEnvironmentDetails appDEDetails,
                                        boolean allowEditOtherRecords, AppRecordMetaData recordMetaData) {
        OperationStatus operationStatus = new OperationStatus();
        String deviceId = appDEDetails.getDeviceId();
        int appId = appDEDetails.getAppId();
        String appEnvironmentId = appDEDetails.getEnvironmentId();


        // Set up front so that every path returns a valid status, even when no branch below
        // changes it.
        operationStatus.setStatus(RecordEditManager.SUCCESS_EDIT);

        // Records of other devices, and so their locks, reach this device only with two-way sync.
        if (contractManager.getAppContract(deviceId, appId, appEnvironmentId).isTwoWaySync(deviceId, appId, appEnvironmentId)) {
            // The app store for the device is assumed to be an AppDataContract; any other type
            // throws ClassCastException.
            AppDataContract appContract = (AppDataContract) getLockStore(deviceId);

            // Despite its name, isLocked holds the result of isRecordEditable. True is the only
            // value that leads toward a checkout.
            boolean isLocked = appContract.isRecordEditable(String.valueOf(appDEDetails.getAppId()), appDEDetails.getEnvironmentId(), appDEDetails.getDeviceId(), recordId);
            if (isLocked) {
                ConnectionStatus connectionStatus = globalSettingsManager.getConnectionStatus(deviceId);
                // The connection is checked only when a checkout might be needed. If the device is
                // offline, the result is ERROR_NO_NETWORK with the connection status's own error
                // message.
                if (connectionStatus.isConnectionAllowed()) {

                    // recordMetaData is read only on this path. A checkout is requested when the
                    // record belongs to this device or editing other devices' records is allowed;
                    // otherwise a plain edit is returned.
                    if (recordMetaData.getDeviceId().equals(deviceId) || allowEditOtherRecords) {
                        operationStatus.setStatus(RecordEditManager.EDITABLE_CHECKOUT);
                    } else {
                        operationStatus.setStatus(RecordEditManager.SUCCESS_EDIT);
                    }
                } else {
                    operationStatus.setStatus(RecordEditManager.ERROR_NO_NETWORK);
                    operationStatus.setErrorMessage(connectionStatus.getErrorMessage());
                }

            } else {
                operationStatus.setStatus(RecordEditManager.SUCCESS_EDIT);
            }
        } else {
            operationStatus.setStatus(RecordEditManager.SUCCESS_EDIT);
        }

        return operationStatus;
    }

    /**
     * Sends nothing when pullCount is zero or negative. The intent carries the app, environment
     * and device ids from the check-in data, the pull count, and a pending changes count fixed at
     * 0. LocalBroadcastManager delivers it only to receivers registered in this app's process.
     */
    protected void broadcastSyncEnd(RecordCheckInData recordCheckInData, int pullCount) {
        if (pullCount > 0) {
            Intent syncEndIntent = new Intent("Sync_End");
            syncEndIntent.putExtra("appId", recordCheckInData.getDeviceEnvironmentDetails().getAppId());
            syncEndIntent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", recordCheckInData.getDeviceEnvironmentDetails().getEnvironmentId());
            syncEndIntent.putExtra("deviceId", recordCheckInData.getDeviceEnvironmentDetails().getDeviceId());
            syncEndIntent.putExtra(FormFieldKeys.AppFieldKey.PULL_COUNT.toString(), pullCount);
            syncEndIntent.putExtra("pendingChangesCount", 0);
           LocalBroadcastManager.getInstance(context).sendBroadcast(syncEndIntent);
        }
    }
}
