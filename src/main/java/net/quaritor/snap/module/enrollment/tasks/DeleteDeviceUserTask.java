/*
 * Un-enrolls one device id on a background thread. It first cancels the device's app, replication
 * and workflow work. When online, it logs out at the identity provider and deletes local records
 * only in the logout success callback. When offline, it removes the user and records only if
 * unEnrollTenantEvenIfOffline is set. In every branch it then stops app sync, polls until the sync
 * listener reports cancellation, and deletes the tenant data. onPreExecute can show a
 * non-cancelable progress dialog, and onPostExecute calls the callback and dismisses that dialog;
 * both cast the context to Activity, so it must be one.
 */
package net.quaritor.snap.module.enrollment.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.List;

import net.quaritor.snap.R;
import net.quaritor.snap.database.UserInfoDaoHelper;
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper;
import net.quaritor.snap.database.WorkflowViewsInfoDaoHelper;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.appsyncmanager.AppSyncListener;
import net.quaritor.snap.module.appsyncmanager.AppSyncManager;
import net.quaritor.snap.module.idplogin.IdpLogoutTask;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.MultiTenantUtils;

import app.room.entity.WorkflowPermissionsInfoEntity;

import preferences.AppSharedPreferences;

import userlist.UserListManager;

import callbacks.DeleteDeviceCallback;

public class DeleteDeviceUserTask extends BackgroundTask<Void> {
    /**
     * Sleep between checks of appSyncCompleted in doInBackground.
     */
    private static final int POLL_INTERVAL_MS = 200;
    private final String deviceId;
    private final Context context;
    private final MultiTenantUtils multiTenantUtils;
    private final DeleteDeviceCallback callback;
    private final AppSyncManager appSyncManager;
    private final boolean showProgress;
    private ProgressDialog progressDialog;
    /**
     * Written by appSyncListener and read by the polling loop, so volatile makes the write visible
     * across threads.
     */
    private volatile boolean appSyncCompleted;

    private final MultiAppsManager multiAppsManager;
    private final WorkFlowSyncHandler workFlowSyncHandler;
    private final ReplicationManager replicationManager;
    private final WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final UserInfoDaoHelper userInfoDaoHelper;
    private final WorkflowViewsInfoDaoHelper workflowViewsInfoDaoHelper;
    private final GlobalSettingsManager globalSettingsManager;
    /**
     * When false, an offline run keeps the user and local records, yet tenant data is still
     * deleted after sync stops.
     */
    private final boolean unEnrollTenantEvenIfOffline;
    private final UserListManager userListManager;

    public DeleteDeviceUserTask(String deviceId, Context activityContext, MultiTenantUtils tenantUtils, DeleteDeviceCallback callback,
                                AppSyncManager appSyncManager, boolean showProgress, MultiAppsManager multiAppsManager,
                                WorkFlowSyncHandler workFlowSyncHandler, ReplicationManager replicationManager,
                                WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper,
                                AppSharedPreferences appSharedPreferences, UserInfoDaoHelper userInfoDaoHelper, WorkflowViewsInfoDaoHelper workflowViewsInfoDaoHelper,
                                GlobalSettingsManager globalSettingsManager, boolean unEnrollTenantEvenIfOffline, UserListManager userListManager) {
        this.deviceId = deviceId;
        this.context = activityContext;
        this.multiTenantUtils = tenantUtils;
        this.callback = callback;
        this.appSyncManager = appSyncManager;
        this.showProgress = showProgress;
        this.multiAppsManager = multiAppsManager;
        this.workFlowSyncHandler = workFlowSyncHandler;
        this.replicationManager = replicationManager;
        this.workflowPermissionsInfoDaoHelper = workflowPermissionsInfoDaoHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.userInfoDaoHelper = userInfoDaoHelper;
        this.workflowViewsInfoDaoHelper = workflowViewsInfoDaoHelper;
        this.globalSettingsManager = globalSettingsManager;
        this.unEnrollTenantEvenIfOffline = unEnrollTenantEvenIfOffline;
        this.userListManager = userListManager;
    }

    /**
     * This is the only place appSyncCompleted becomes true. The loop in doInBackground keeps
     * polling until onCancelled runs.
     */
    private final AppSyncListener appSyncListener = new AppSyncListener() {
        @Override
        public void onCancelled() {
            appSyncCompleted = true;
        }
    };

    /**
     * Each permission entry gives an app to remove, with its environment id passed as a string.
     * Then task groups are cancelled again, two timestamps are cleared, and the user, permission
     * and view rows are deleted.
     */
    private void removeDeviceRecords(String deviceId, List<WorkflowPermissionsInfoEntity> workflowPermissionsInfoEntity) {

        for(WorkflowPermissionsInfoEntity entity : workflowPermissionsInfoEntity) {
            multiAppsManager.removeApp(deviceId, entity.getAppId(), String.valueOf(entity.getEnvironmentId()));
        }

        workFlowSyncHandler.cancelTaskGroups(deviceId);
        // Storing null here expires the value.
        appSharedPreferences.setLastSuccessfulSignal(deviceId, null); //expire lastSuccessfulSignal
        appSharedPreferences.setLastWorkflowCheckedOn(deviceId, null); //expire lastWorkflowCheckedOn
        userInfoDaoHelper.deleteUserInfo(deviceId);
        workflowPermissionsInfoDaoHelper.deletePermissionsInfo(deviceId);
        workflowViewsInfoDaoHelper.deleteViewsInfo(deviceId);
    }

    private void deleteDeviceEntities(String deviceId) {

        // Permissions are read before removeDeviceRecords deletes them, because their app ids are
        // needed to remove the apps.
        List<WorkflowPermissionsInfoEntity> workflowPermissionsInfoEntity = workflowPermissionsInfoDaoHelper.getPermissionsInfo(deviceId);

        removeDeviceRecords(deviceId, workflowPermissionsInfoEntity);
    }

    @Override
    public Void doInBackground() {

        // The device's work is cancelled before any deletion. removeDeviceRecords cancels the task
        // groups a second time later.
        multiAppsManager.cancelAppTasks(deviceId);
        replicationManager.cancelReplications(deviceId);
        workFlowSyncHandler.cancelTaskGroups(deviceId);

        if (globalSettingsManager.isNetworkAvailable()) {
            IdpLogoutTask idpLogOutUserTask = new IdpLogoutTask(deviceId, new IdpLogoutTask.IdpLogoutCallback() {
                @Override
                public void onSuccess(final String deviceId) {
                    // Uses the device id passed back by the logout task, not the field.
                    deleteDeviceEntities(deviceId);
                    Logger.logDebug( "[DeleteDeviceUserTask][doInBackground] idp logout successfully");
                }

                @Override
                public void onFailed(int errorCode, String Error) {
                    // On failed logout no local records are deleted here.
                    Logger.logDebug( "[DeleteDeviceUserTask][doInBackground] idp logout failed : " + Error);
                }
            });
            // Invoked directly on this task's background thread rather than scheduled.
            idpLogOutUserTask.doInBackground();
        } else {
            Logger.logDebug("[DeleteDeviceUserTask][doInBackground] Unable to execute unEnroll idpLogOutUserTask API, Internet not available");
            // While offline the local enroll user data is only deleted when unEnrollTenantEvenIfOffline is set.
            if (unEnrollTenantEvenIfOffline){

                // The user is removed from the list before its records are deleted.
                userListManager.removeUser(deviceId);
                //this methods is used to delete the enroll user data locally from internal storage.
                deleteDeviceEntities(deviceId);
            }
        }

        // Reached in every branch. appSyncListener flips appSyncCompleted once sync is cancelled.
        appSyncManager.stopAppSync(deviceId, appSyncListener);

        // Polls every 200 ms with no timeout. An interrupt is logged and ends the task without deleting tenant data.
        while (!appSyncCompleted) {
            try {
                Thread.sleep(POLL_INTERVAL_MS);

            } catch (InterruptedException e) {
                Logger.logException("[DeleteDeviceUserTask][doInBackground] thread interrupted", e.fillInStackTrace());
                // Restores the interrupt flag. The early return skips deleteTenantData.
                Thread.currentThread().interrupt();
                return null;
            }
        }

        // Runs only after app sync has reported cancellation.
        multiTenantUtils.deleteTenantData(deviceId);

        return null;
    }

    @Override
    protected void onPostExecute(Void response) {
        super.onPostExecute(response);
        // The callback runs first and regardless of the activity's state.
        callback.onComplete();

        // The dialog is left alone when the activity is null or destroyed.
        if (context != null && !((Activity)context).isDestroyed()) {
            if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onPreExecute() {
        if (context != null && !((Activity)context).isDestroyed()) {
            if (showProgress) {
                // Created only here. If the activity was null or destroyed at start,
                // progressDialog stays null and onPostExecute skips the dismissal.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.delete_device_user_loader));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }
    }
}
