/*
 * Drives opening a record for editing. editRecord checks that the record exists locally and asks
 * RecordEditHelperV1 whether it can open at once or needs a server checkout. The result reaches
 * the caller through the callback held in the check-in data, as fetchDataSuccess or
 * fetchDataError. The manager is its own listener for checkout, check-in and replication. Those
 * answers arrive later, and all of them read the recordCheckInData, appInfo and replication
 * details stored by the last editRecord. A checkout without the push flag pulls the record and
 * then confirms it is local. startRecordReplication with the push flag pushes, then checks the
 * record in.
 */
package net.quaritor.snap.module.appdatamanager.checkincheckout;

import android.content.Context;

import javax.inject.Inject;

import lockdocs.CustomSpecificReplicationDetails;
import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.model.OperationStatus;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.datasyncengine.CustomReplicationManager;
import net.quaritor.snap.utils.Logger;
import records.AppRecordData;
import records.AppRecordMetaData;
import records.RecordCheckInData;
import sqlite.SqLiteContractManager;
import app.records.AppDataContract;
import app.records.AppStore;
import replicationtypes.ReplicationDirection;

public class RecordEditManager implements RecordCheckOutListener, RecordCheckInListener, RecordReplicationCallback {
    /**
     * Package-private status values that RecordEditHelperV1.checkRecordEditable returns and
     * editRecord compares with equals.
     */
    final static String SUCCESS_EDIT = "successEdit";
    final static String ERROR_NO_NETWORK = "errorNoNetwork";
    final static String EDITABLE_CHECKOUT = "editableCheckout";

    /**
     * Set when the record is missing locally. Only the status object's message is passed on to the
     * caller.
     */
    public static final String RECORD_NOT_FOUND = "recordNotFound";
    private final CustomReplicationManager replicationManager;
    private final RecordEditHelperV1 recordEditHelperV1;
    private final SqLiteContractManager sqLiteContractManager;
    private final Context context;
    /**
     * These three request fields are overwritten by each editRecord. appInfo and the replication
     * details are set only when the record exists locally, while recordCheckInData is always set.
     */
    private CustomSpecificReplicationDetails customSpecificReplicationDetails;
    private RecordCheckOutHelper recordCheckOutHelper;
    private RecordCheckInHelper recordCheckInHelper;
    private AppConfigInfo appInfo;
    private RecordCheckInData recordCheckInData;
    private final AppConfigDao appConfigDao;

    @Inject
    RecordEditManager(Context context, SqLiteContractManager sqLiteContractManager, CustomReplicationManager replicationManager, AppConfigDao appConfigDao, RecordEditHelperV1 recordEditHelperV1, RecordCheckOutHelper recordCheckOutHelper, RecordCheckInHelper recordCheckInHelper) {
        this.context = context;
        this.sqLiteContractManager = sqLiteContractManager;
        this.replicationManager = replicationManager;
        this.appConfigDao = appConfigDao;
        this.recordEditHelperV1 = recordEditHelperV1;
        this.recordCheckOutHelper = recordCheckOutHelper;
        this.recordCheckInHelper = recordCheckInHelper;
    }
    
    /**
     * Check-in starts only from pushCompleted after a successful push.
     */
    private void startCheckIn(){
        recordCheckInHelper.checkIn(recordCheckInData, appInfo, this);
    }
    
    /**
     * beginCheckOut and handleRetryCheckOut both just call startCheckOut, so every editRecord
     * branch sends the same checkout request.
     */
    private void beginCheckOut(){
        startCheckOut();
    }
    
    private void startCheckOut(){
        recordCheckOutHelper.checkOut(recordCheckInData, appInfo, this);
    }

    private AppStore getLockStore(String dId){
        return sqLiteContractManager.getAppStore(dId);
    }

    private void handleRetryCheckOut() {
        startCheckOut();
    }

    private void startPullReplication(){
        runReplication();
    }

    private void scheduleReplication() {
        runReplication();
    }

    /**
     * Pushes when the check-in data has the push flag, otherwise pulls. The task then calls
     * pushCompleted or replicationCompleted to match that direction.
     */
    private void runReplication() {
        int replicationDirection = ReplicationDirection.PULL.getId();
        if (recordCheckInData.isPushRequired()) {
            replicationDirection = ReplicationDirection.PUSH.getId();
        }
        // Each run builds a new task from the replication details stored by the last editRecord
        // that found the record.
        RecordReplicationTask recordReplicationTask = new RecordReplicationTask(replicationManager, customSpecificReplicationDetails, replicationDirection);
        recordReplicationTask.setCallback(this);
        recordReplicationTask.start();
    }

    @Override
    public void replicationCompleted(boolean isPullSuccessful, int errorCode, int pullDataCount) {
        if (isPullSuccessful) {
            recordEditHelperV1.broadcastSyncEnd(recordCheckInData, pullDataCount);
            AppDataContract appContract = (AppDataContract) getLockStore(recordCheckInData.getDeviceEnvironmentDetails().getDeviceId());
            // Recheck that the record exists after replication
            if (appContract.recordExists(String.valueOf(recordCheckInData.getDeviceEnvironmentDetails().getAppId()), recordCheckInData.getDeviceEnvironmentDetails().getEnvironmentId(), recordCheckInData.getDeviceEnvironmentDetails().getDeviceId(), recordCheckInData.getRecordId())) {
                // Success if record is available
                recordCheckInData.getCallback().fetchDataSuccess(recordCheckInData.getRecordTag(), false, recordCheckInData.getDeviceEnvironmentDetails().getDeviceId(), recordCheckInData.getDeviceEnvironmentDetails().getAppId(), recordCheckInData.getDeviceEnvironmentDetails().getEnvironmentId());
            } else {
                // Failure if record is not available
                recordCheckInData.getCallback().fetchDataError("404", false, recordCheckInData.getRecordTag());
            }
        } else {
            // A failed pull reports the latest_record_not_sync text to the caller.
            recordCheckInData.getCallback().fetchDataError(context.getString(R.string.latest_record_not_sync), false, recordCheckInData.getRecordTag());
        }
    }

    @Override
    public void checkOutFailed(int errorCode, String error, String message) {
        // The server's error text goes to getErrorMessage as errorData, so for code 709 it must be
        // a count of seconds for formatLockError to format it.
        recordCheckInData.getCallback().fetchDataError(recordEditHelperV1.getErrorMessage(customSpecificReplicationDetails, errorCode, error), false, recordCheckInData.getRecordTag());
    }

    @Override
    public void checkOutSucceeded() {
        // With the push flag, the record opens straight after checkout with no pull. Without it, a
        // pull replication runs and replicationCompleted decides the outcome.
        if(recordCheckInData.isPushRequired()) recordCheckInData.getCallback().fetchDataSuccess(
                recordCheckInData.getRecordTag(), false,
                recordCheckInData.getDeviceEnvironmentDetails().getDeviceId(),
                recordCheckInData.getDeviceEnvironmentDetails().getAppId(),
                recordCheckInData.getDeviceEnvironmentDetails().getEnvironmentId());
        else startPullReplication();
    }

    @Override
    public void checkInSucceeded() {
        // This is the only success path that passes true as the second fetchDataSuccess argument;
        // all the others pass false.
        recordCheckInData.getCallback().fetchDataSuccess(
                recordCheckInData.getRecordTag(), true,
                recordCheckInData.getDeviceEnvironmentDetails().getDeviceId(),
                recordCheckInData.getDeviceEnvironmentDetails().getAppId(),
                recordCheckInData.getDeviceEnvironmentDetails().getEnvironmentId());
    }
    
    @Override
    public void pushCompleted(boolean isSuccessful, int errorCode){
        // A successful push leads to check-in only when recordCheckInData and appInfo are both
        // set. Otherwise the problem is only logged and the caller's callback is not called.
        if(isSuccessful){
            if(recordCheckInData != null && appInfo !=null)startCheckIn();
            else Logger.logError("[RecordEditManagerV1][onPushComplete] recordCheckInData or appInfo is null");
        } else {
            // A failed push reports the generic some_error text whatever the error code.
            recordCheckInData.getCallback().fetchDataError(context.getString(R.string.some_error), false, recordCheckInData.getRecordTag());
        }
    }

    @Override
    public void checkInFailed(int errorCode, String error, String message) {
        recordCheckInData.getCallback().fetchDataError(recordEditHelperV1.getErrorMessage(customSpecificReplicationDetails, errorCode, error), false, recordCheckInData.getRecordTag());
    }

    /**
     * Stores the check-in data first so that later callbacks can reach the caller's callback,
     * including on the record-missing path.
     */
    public void editRecord(RecordCheckInData checkInData) {
        this.recordCheckInData = checkInData;

        AppDataContract appContract = (AppDataContract) getLockStore(checkInData.getDeviceEnvironmentDetails().getDeviceId());
        // The existence check and the fetch both use the app id as text, plus the environment id,
        // device id and record id from the check-in data.
        if (appContract.recordExists(String.valueOf(checkInData.getDeviceEnvironmentDetails().getAppId()), checkInData.getDeviceEnvironmentDetails().getEnvironmentId(), checkInData.getDeviceEnvironmentDetails().getDeviceId(), checkInData.getRecordId())) {
            AppRecordData appRecordData = appContract.getAppRecord(String.valueOf(checkInData.getDeviceEnvironmentDetails().getAppId()), checkInData.getDeviceEnvironmentDetails().getEnvironmentId(), checkInData.getDeviceEnvironmentDetails().getDeviceId(), checkInData.getRecordId());
            AppRecordMetaData recordMetaData = appRecordData.getRecordMetaData();
            // The lock owner from the stored record is copied into the check-in data.
            // buildCheckOutPayload later sends it as lockOwner.
            checkInData.setLockOwner(appRecordData.getLockOwner());
            recordMetaData.setEnvironmentId(checkInData.getDeviceEnvironmentDetails().getEnvironmentId());
            // Code further on checks appInfo for null: pushCompleted then skips check-in, and
            // getErrorMessage skips its event log.
            appInfo = appConfigDao.getAppDetailById(checkInData.getDeviceEnvironmentDetails().getAppId(), checkInData.getDeviceEnvironmentDetails().getDeviceId(), checkInData.getDeviceEnvironmentDetails().getEnvironmentId());
            // Bundles the app config and the check-in data for the replication tasks and for
            // getErrorMessage.
            customSpecificReplicationDetails = new CustomSpecificReplicationDetails();
            customSpecificReplicationDetails.setAppConfigInfo(appInfo);
            customSpecificReplicationDetails.setRecordCheckInData(checkInData);

            OperationStatus operationStatus = recordEditHelperV1.checkRecordEditable(checkInData.getRecordId(),
                    checkInData.getDeviceEnvironmentDetails(), checkInData.isAllowEditOtherRecords(),
                    recordMetaData);
            // SUCCESS_EDIT opens the record at once. EDITABLE_CHECKOUT without the push flag
            // starts a checkout. Any status other than ERROR_NO_NETWORK with the push flag also
            // starts a checkout. Everything else reports an error.
            if (SUCCESS_EDIT.equals(operationStatus.getStatus())) {
                //Loading synced data
                checkInData.getCallback().fetchDataSuccess(
                        checkInData.getRecordTag(), false,
                        checkInData.getDeviceEnvironmentDetails().getDeviceId(),
                        checkInData.getDeviceEnvironmentDetails().getAppId(),
                        checkInData.getDeviceEnvironmentDetails().getEnvironmentId());
            } else if (EDITABLE_CHECKOUT.equals(operationStatus.getStatus()) && !checkInData.isPushRequired()) {
                //Locking data
                beginCheckOut();
            } else if (checkInData.isPushRequired() && !RecordEditManager.ERROR_NO_NETWORK.equals(operationStatus.getStatus())) {
                // Reached for EDITABLE_CHECKOUT with the push flag. It sends the same checkout,
                // and on success checkOutSucceeded opens the record without a pull.
                handleRetryCheckOut();
            } else {
                // Only ERROR_NO_NETWORK can reach this branch, since checkRecordEditable returns
                // just three statuses. Its message comes from the connection status.
                checkInData.getCallback().fetchDataError(operationStatus.getErrorMessage(), false,
                        checkInData.getRecordTag());
            }
        } else {
            // This status object only carries the record_not_exist text to the caller's callback.
            OperationStatus operationStatus = new OperationStatus();
            operationStatus.setStatus(RECORD_NOT_FOUND);
            operationStatus.setErrorMessage(context.getString(R.string.record_not_exist));
            checkInData.getCallback().fetchDataError(
                    operationStatus.getErrorMessage(),
                    false,
                    checkInData.getRecordTag());
            // A count of 1 is broadcast even though nothing was pulled, because a zero count would
            // send nothing.
            recordEditHelperV1.broadcastSyncEnd(checkInData, 1);
        }
    }

    /**
     * Replicates the last edited record, pushing or pulling according to its push flag. editRecord
     * must have run first, because runReplication reads recordCheckInData.
     */
    public void startRecordReplication() {
        scheduleReplication();
    }
}
