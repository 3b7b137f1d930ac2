/*
 * Deletes a tenant's data by enqueuing a "DELETE_TENANT" job through WorkScheduler and calls a
 * DeleteDeviceCallback when a "DELETE_DEVICE_CONTAINER" message comes back through MessengerUtils.
 * confirmDeleteTenant asks the user first in a dialog, while startTenantDeletion enqueues at once.
 * Both look up the tenant's device id in the tenant list and its user id in shared preferences
 * before enqueuing. currentActivity and completionCallback are shared with messageListener, which
 * reads them when the message arrives. A later call replaces the activity and callback that an
 * earlier, unfinished deletion would have used.
 */
package net.quaritor.snap.module.enrollment.utils;

import messaging.Message;
import messaging.Message2;
import messaging.MessageSubscriber;
import messaging.MessengerUtils;

import android.app.Activity;
import android.view.View;

import com.google.inject.Inject;

import java.util.Collection;

import callbacks.DeleteDeviceCallback;
import dialogs.DialogStyle;
import net.quaritor.snap.R;
import net.quaritor.snap.database.UserInfoDaoHelper;
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper;
import net.quaritor.snap.database.WorkflowViewsInfoDaoHelper;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.appsyncmanager.AppSyncManager;
import net.quaritor.snap.module.logging.LoggingStorageUtils;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.MultiTenantUtils;
import net.quaritor.snap.utils.WorkScheduler;
import preferences.AppSharedPreferences;
import login.DeviceLogin;

public class TenantDeletionHelper {

    private final TaskPoolManager taskPoolManager;
    private final MultiTenantUtils multiTenantUtils;
    private final AppSyncManager appSyncManager;
    private final MultiAppsManager multiAppsManager;
    private final LoggingStorageUtils loggingStorageUtils;
    private final WorkFlowSyncHandler workFlowSyncHandlerV1;
    private final ReplicationManager replicationManager;
    private final WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final UserInfoDaoHelper userInfoDaoHelper;
    private final WorkflowViewsInfoDaoHelper workflowViewsInfoDaoHelper;
    /**
     * Shows the confirmation dialog used by confirmDeleteTenant.
     */
    private final DialogFactory dialogHelper;
    /**
     * Queues the background job that performs the deletion.
     */
    private final WorkScheduler workManagerHelper;
    /**
     * Carries the subscription through which the completion message reaches messageListener.
     */
    private final MessengerUtils messengerUtils;

    /**
     * Replaced on every start, so the listener calls whichever callback is current when the
     * completion message arrives.
     */
    private DeleteDeviceCallback completionCallback;

    /**
     * The listener posts its work to this activity's UI thread, so it must be set before
     * subscribing.
     */
    private Activity currentActivity;

    /**
     * All dependencies arrive through Guice constructor injection and are fixed for the helper's
     * lifetime.
     */
    @Inject
    public TenantDeletionHelper(TaskPoolManager taskPoolManager,
                                MultiTenantUtils multiTenantUtils,
                                AppSyncManager appSyncManager,
                                MultiAppsManager multiAppsManager,
                                LoggingStorageUtils loggingStorageUtils,
                                WorkFlowSyncHandler workFlowSyncHandlerV1,
                                ReplicationManager replicationManager,
                                WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper,
                                AppSharedPreferences appSharedPreferences,
                                UserInfoDaoHelper userInfoDaoHelper,
                                WorkflowViewsInfoDaoHelper workflowViewsInfoDaoHelper,
                                DialogFactory dialogHelper,
                                WorkScheduler workManagerHelper,
                                MessengerUtils messengerUtils) {
        this.taskPoolManager = taskPoolManager;
        this.multiTenantUtils = multiTenantUtils;
        this.appSyncManager = appSyncManager;
        this.multiAppsManager = multiAppsManager;
        this.loggingStorageUtils = loggingStorageUtils;
        this.workFlowSyncHandlerV1 = workFlowSyncHandlerV1;
        this.replicationManager = replicationManager;
        this.workflowPermissionsInfoDaoHelper = workflowPermissionsInfoDaoHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.userInfoDaoHelper = userInfoDaoHelper;
        this.workflowViewsInfoDaoHelper = workflowViewsInfoDaoHelper;
        this.dialogHelper = dialogHelper;
        this.workManagerHelper = workManagerHelper;
        this.messengerUtils = messengerUtils;
    }

    /**
     * Enqueues the deletion only after the user presses OK in the confirmation dialog. This path
     * subscribes messageListener before enqueuing, so completionCallback is invoked when the
     * work reports completion.
     */
    public void confirmDeleteTenant(final String tenantIdToBeDeleted, final Activity activity, final DeleteDeviceCallback deleteDeviceCallback) {
        // Both fields are set before the dialog appears, so they are ready if OK subscribes the
        // listener.
        currentActivity = activity;
        completionCallback = deleteDeviceCallback;
        // The dialog must be built on the UI thread, so the caller may be on any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is subscribed or enqueued until OK is pressed; leaving the dialog
                // another way starts no deletion.
                View.OnClickListener onOkClick = v -> deleteUserData(tenantIdToBeDeleted, activity, v);
                dialogHelper.showType2Dialog(activity, R.drawable.ic_unenrolled,
                        activity.getString(R.string.delete_device_user_title),
                        activity.getString(R.string.delete_device_user_message),
                        activity.getString(R.string.button_ok), 0, onOkClick, 0, DialogStyle.DEFAULT);
            }

            private void deleteUserData(String tenantIdToBeDeleted, Activity activity, View v) {
                // Stays empty when no tenant in the list matches, and the job is still enqueued
                // with that empty id.
                String deviceId = "";
                Collection<DeviceLogin> deviceLoginList = multiTenantUtils.getTenantList();
                for (DeviceLogin deviceLogin : deviceLoginList) {
                    // The first match wins; for tenants A→dev1 and B→dev2, deleting B yields dev2
                    // and stops the loop.
                    if (tenantIdToBeDeleted.equals(deviceLogin.getTenantId())) {
                        deviceId = deviceLogin.getDeviceId();
                        break;
                    }
                }
                final String userId = appSharedPreferences.getUserId(tenantIdToBeDeleted);
                // Subscribing before enqueuing means a completion message sent by the job cannot
                // arrive before the listener is registered.
                messengerUtils.subscribe(messageListener);
                workManagerHelper.enqueueWork(activity.getApplicationContext(), tenantIdToBeDeleted, deviceId, userId, "DELETE_TENANT", true, false);
            }
        });

    }

    /**
     * Same job as confirmDeleteTenant, but with no dialog, so the deletion begins as soon as this
     * runs.
     */
    public void startTenantDeletion(final String tenantIdToBeDeleted, final Activity activity,
                                    final DeleteDeviceCallback deleteDeviceCallback) {
        currentActivity = activity;
        completionCallback = deleteDeviceCallback;
        // Here the listener is subscribed on the caller's thread, before the lookup and enqueue
        // run on the UI thread.
        messengerUtils.subscribe(messageListener);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same tenant-to-device lookup as deleteUserData, with the same empty-id result
                // when no tenant matches.
                String deviceId = "";
                Collection<DeviceLogin> deviceLoginList = multiTenantUtils.getTenantList();
                for (DeviceLogin deviceLogin : deviceLoginList) {
                    if (tenantIdToBeDeleted.equals(deviceLogin.getTenantId())) {
                        deviceId = deviceLogin.getDeviceId();
                        break;
                    }
                }
                final String userId = appSharedPreferences.getUserId(tenantIdToBeDeleted);
                workManagerHelper.enqueueWork(activity.getApplicationContext(), tenantIdToBeDeleted, deviceId, userId, "DELETE_TENANT", true, false);
            }
        });
    }

    /**
     * Reacts only to "DELETE_DEVICE_CONTAINER" and ignores every other action; it unsubscribes
     * itself when that arrives.
     */
    private final MessageSubscriber messageListener =
            new MessageSubscriber() {
                @Override
                public void onReceiveMessage(final Message2 message) {

                    // The message may arrive on any thread, so the callback is moved to the UI
                    // thread of the most recently stored activity.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (message.getAction()) {
                                case "DELETE_DEVICE_CONTAINER":
                                    // One completion per subscription, so a finished screen's
                                    // callback does not run again for a later deletion.
                                    messengerUtils.unsubscribe(messageListener);
                                    completionCallback.onComplete();
                                    break;
                                // Other actions leave the listener subscribed, so it keeps waiting
                                // for the completion message.
                                default:
                                    break;
                            }
                        }
                    });

                }
            };
}
