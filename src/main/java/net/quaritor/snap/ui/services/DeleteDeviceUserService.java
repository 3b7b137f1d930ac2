/*
 * Deletes a tenant's device or unenrolls it, running as a WorkManager worker, with the choice made
 * by the action key in the input data. For UNENROLL_TENANT it runs an UnEnrollTenantTask on the
 * worker thread and goes on to the device delete only when that task reports success; otherwise a
 * failure is broadcast. The delete runs a DeleteDeviceUserTask, then renumbers the stored tenant
 * positions and broadcasts the removed device's id, name and tenant name. doWork fills the
 * deviceId, deviceName and tenantName fields first, and the callbacks read them later.
 */
package net.quaritor.snap.ui.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import messaging.MessengerUtils;

import preferences.AppSharedPreferences;
import userlist.UserListManager;
import login.DeviceLogin;
import callbacks.DeleteDeviceCallback;

import net.quaritor.snap.database.UserInfoDaoHelper;
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper;
import net.quaritor.snap.database.WorkflowViewsInfoDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.appsyncmanager.AppSyncManager;
import net.quaritor.snap.module.deployment.DeploymentInfoProvider;
import net.quaritor.snap.module.enrollment.tasks.DeleteDeviceUserTask;
import net.quaritor.snap.module.logging.LoggingStorageUtils;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.ui.asynctasks.UnEnrollTenantTask;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.MultiTenantUtils;
import net.quaritor.snap.utils.NetworkHelper;

public class DeleteDeviceUserService extends Worker {

    @Inject
    private UserInfoDaoHelper userInfoDaoHelper;
    @Inject
    private WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper;
    @Inject
    private WorkflowViewsInfoDaoHelper workflowViewsInfoDaoHelper;
    @Inject
    private UserListManager userListManager;
    @Inject
    private ReplicationManager replicationManager;
    @Inject
    private AppSyncManager appSyncManager;
    @Inject
    private LoggingStorageUtils loggingStorageUtils;
    @Inject
    private MultiAppsManager multiAppsManager;
    /*inject the context*/
    @Inject
    private Context context;
    @Inject
    private GlobalSettingsManager globalSettingsManager;
    @Inject
    private MessengerUtils messengerUtils;
    @Inject
    private MultiTenantUtils multiTenantUtils;
    @Inject
    private NetworkHelper networkHelper;
    @Inject
    private DeploymentInfoProvider deploymentUrlUtils;
    @Inject
    private WorkFlowSyncHandler workFlowSyncHandler;
    @Inject
    private DeviceIdStore appConfig;
    @Inject
    private AppSharedPreferences appSharedPreferences;
    /**
     * Set from the input data in doWork; null when that key is absent.
     */
    private String deviceId;
    private String deviceName;
    private String tenantName;


    public DeleteDeviceUserService(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            deviceId = getInputData().getString("deviceId");
            deviceName = getInputData().getString("INTENT_EXTRA_DEVICE_NAME");
            tenantName = getInputData().getString("INTENT_EXTRA_TENANT_NAME");

            // When the caller leaves these keys out, progress display defaults to on and
            // unenroll-when-offline defaults to off.
            boolean showDeleteDeviceProgress = getInputData().getBoolean("INTENT_SHOW_DELETE_DEVICE_PROGRESS", true);
            boolean unEnrollTenantEvenIfOffline = getInputData().getBoolean("INTENT_DELETE_UNENROLL_TENANT_WHEN_OFFLINE", false);
            String action = getInputData().getString("action");

                // A missing action throws NullPointerException, which the catch turns into a
                // failure result. An unrecognised action matches no case, and the work still
                // succeeds having done nothing.
                switch (Objects.requireNonNull(action)) {
                    case "DELETE_TENANT":
                        deleteDevice(showDeleteDeviceProgress, unEnrollTenantEvenIfOffline);
                        break;
                    case "UNENROLL_TENANT":
                        unEnrollTenant(showDeleteDeviceProgress, unEnrollTenantEvenIfOffline);
                        break;
                }

        } catch (Exception e) {
            Logger.logError("[DeleteDeviceUserService][doWork] Exception " + e);
            return Result.failure();
        }
        return Result.success();
    }

    private void unEnrollTenant(final boolean showDeleteDeviceProgress, final boolean unEnrollTenantEvenIfOffline) {
        UnEnrollTenantTask.Callback unEnrollTenantTaskCallback = new UnEnrollTenantTask.Callback() {
            @Override
            public void onSuccess() {
                // A successful unenroll, including the offline case allowed by the flag, goes on
                // to the full device delete with the same options.
                deleteDevice(showDeleteDeviceProgress, unEnrollTenantEvenIfOffline);
            }

            @Override
            public void onFailure3() {
                // No delete runs after a failed unenroll; listeners receive the device id with the
                // failure event.
                messengerUtils.sendEventWithExtra("UNENROLL_DEVICE_FAILED", deviceId);
            }
        };

        UnEnrollTenantTask unEnrollTenantTask = new UnEnrollTenantTask(deviceId, networkHelper, unEnrollTenantTaskCallback, deploymentUrlUtils, appSharedPreferences, appSyncManager, globalSettingsManager, unEnrollTenantEvenIfOffline);
        // doInBackground must run before onPostExecute, which reads the flags it sets. Both run on
        // this worker thread, so the callback has fired, or been skipped, before this method
        // returns.
        unEnrollTenantTask.doInBackground();
        unEnrollTenantTask.onPostExecute(null);
    }

    private void deleteDevice(boolean showDeleteDeviceProgress, boolean unEnrollTenantEvenIfOffline) {
        DeleteDeviceCallback deleteTenantCallback = new DeleteDeviceCallback() {
            @Override
            public void onComplete() {
                // Remaining tenants are renumbered by list index so that the positions stay
                // contiguous; three tenants left get 0, 1 and 2 in getTenantList order.
                if (appConfig.getStoredDeviceIds().size() > 0) {
                    List<DeviceLogin> deviceLogins = multiTenantUtils.getTenantList();
                    for (int i = 0; i < deviceLogins.size(); i++) {
                        DeviceLogin deviceLogin = deviceLogins.get(i);
                        appSharedPreferences.setTenantPosition(deviceLogin.getDeviceId(), i);
                    }
                }
                Map <String, Object> eventData = new HashMap < String, Object> ();
                eventData.put("deviceId", deviceId);
                eventData.put("INTENT_EXTRA_DEVICE_NAME", deviceName);
                eventData.put("INTENT_EXTRA_TENANT_NAME", tenantName);
                messengerUtils.sendEventWithData("DELETE_DEVICE_CONTAINER", eventData);
            }
        };

        DeleteDeviceUserTask deleteUserTask = new DeleteDeviceUserTask(deviceId, context, multiTenantUtils, deleteTenantCallback, appSyncManager, showDeleteDeviceProgress, multiAppsManager, workFlowSyncHandler, replicationManager, workflowPermissionsInfoDaoHelper, appSharedPreferences, userInfoDaoHelper,
                workflowViewsInfoDaoHelper, globalSettingsManager, unEnrollTenantEvenIfOffline, userListManager);
        deleteUserTask.doInBackground();
        // The callback is called directly once doInBackground returns, so the position update and
        // the DELETE_DEVICE_CONTAINER event follow the task's work on this thread.
        deleteTenantCallback.onComplete();
    }

}
