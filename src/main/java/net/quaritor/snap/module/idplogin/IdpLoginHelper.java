/*
 * Logs a user out of one device or of several devices, and launches the IDP login screen for a
 * device. Each logout first submits an IDPLogOutUserWorkRequest to a task group for that device.
 * On success, performLogout removes non-standard apps, cancels the device's workflow task groups,
 * wipes its preferences and stored rows, and shows a toast. Single-device logouts report through
 * LogoutCallback. logoutAll shares one ConcurrentHashMap of LogoutStatus across its work
 * callbacks. It posts one combined LogoutAllCallback result on the UI thread once no device is
 * IN_PROGRESS.
 */
package net.quaritor.snap.module.idplogin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.room.entity.WorkflowPermissionsInfoEntity;
import app.session.SessionState;
import preferences.AppSharedPreferences;
import userlist.UserListManager;
import net.quaritor.snap.R;
import net.quaritor.snap.database.BusinessAppEnvironmentRolesEntityDaoHelper;
import net.quaritor.snap.database.BusinessAppPermissionsViewInfoDaoHelper;
import net.quaritor.snap.database.BusinessAppRolePermissionsInfoEntityDaoHelper;
import net.quaritor.snap.database.UserInfoDaoHelper;
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper;
import net.quaritor.snap.database.WorkflowViewsInfoDaoHelper;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.TaskGroupCallback;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.idpLogin.IDPLogOutUserWorkRequest;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.ui.activities.IDPLoginActivity;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.AppTypeUtils;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.jetbrains.annotations.NotNull;

public class IdpLoginHelper {

    /**
     * performLogout deletes each of these stores' rows for a device. The workflow permissions
     * helper is also read to find a device's apps in cancelAssetTasks and logoutAll.
     */
    private final WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper;
    private final MultiAppsManager multiAppsManager;
    private final AppSharedPreferences appSharedPreferences;
    private final UserInfoDaoHelper userInfoDaoHelper;
    private final WorkflowViewsInfoDaoHelper workflowViewsInfoDaoHelper;
    private final BusinessAppRolePermissionsInfoEntityDaoHelper businessAppRolePermissionsInfoDaoHelper;
    private final BusinessAppPermissionsViewInfoDaoHelper businessAppPermissionsViewInfoDaoHelper;
    private final BusinessAppEnvironmentRolesEntityDaoHelper businessAppEnvironmentRolesDaoHelper;
    private final AppTypeUtils appTypeUtils;
    private final TaskPoolManager taskPoolManager;
    private final UiHelper uiHelper;
    private final GlobalSettingsManager globalSettingsManager;
    private final DialogFactory dialogHelper;
    private final UserListManager userListManager;

    /**
     * Guice injects every collaborator; the constructor only stores them and does no other work.
     */
    @Inject
    public IdpLoginHelper(WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper,
                          MultiAppsManager multiAppsManager,
                          AppSharedPreferences appSharedPreferences,
                          UserInfoDaoHelper userInfoDaoHelper,
                          WorkflowViewsInfoDaoHelper workflowViewsInfoDaoHelper,
                          BusinessAppRolePermissionsInfoEntityDaoHelper businessAppRolePermissionsInfoEntityDaoHelper,
                          BusinessAppPermissionsViewInfoDaoHelper businessAppPermissionsViewInfoDaoHelper,
                          BusinessAppEnvironmentRolesEntityDaoHelper businessAppEnvironmentRolesEntityDaoHelper,
                          final AppTypeUtils appTypeUtils,
                          TaskPoolManager taskPoolManager,
                          UiHelper uiHelper,
                          GlobalSettingsManager globalSettingsManager,
                          DialogFactory dialogHelper,
                          UserListManager userListManager) {
        this.workflowPermissionsInfoDaoHelper = workflowPermissionsInfoDaoHelper;
        this.multiAppsManager = multiAppsManager;
        this.appSharedPreferences = appSharedPreferences;
        this.userInfoDaoHelper = userInfoDaoHelper;
        this.workflowViewsInfoDaoHelper = workflowViewsInfoDaoHelper;
        this.businessAppRolePermissionsInfoDaoHelper = businessAppRolePermissionsInfoEntityDaoHelper;
        this.businessAppPermissionsViewInfoDaoHelper = businessAppPermissionsViewInfoDaoHelper;
        this.businessAppEnvironmentRolesDaoHelper = businessAppEnvironmentRolesEntityDaoHelper;
        this.appTypeUtils = appTypeUtils;
        this.taskPoolManager = taskPoolManager;
        this.uiHelper = uiHelper;
        this.globalSettingsManager = globalSettingsManager;
        this.dialogHelper = dialogHelper;
        this.userListManager = userListManager;
    }

    /**
     * Cancels the device's workflow asset upload and workflow push request groups in
     * TaskGroupRegistry. Group ids are the fixed prefix followed by the device id, so device d1
     * gives WORKFLOW_PUSH_REQUEST_TASK_GROUP_d1, and only groups with exactly that id are
     * affected. The callbacks only log the cancelled group id.
     */
    private void cancelWorkflowTaskGroups(final String deviceId) {
        TaskGroupRegistry taskGroupRegistry = TaskGroupRegistry.INSTANCE;
        taskGroupRegistry.cancelGroup("WORKFLOW_ASSET_UPLOAD_TASK_GROUP_" + deviceId, new TaskGroupCallback() {
            @Override
            public void onGroupCancelled(@NotNull String workRequestGroupId) {
                Logger.logDebug("[IDPLoginHelper][cancelSync][onGroupCancelled] " + workRequestGroupId);
            }
        });

        taskGroupRegistry.cancelGroup("WORKFLOW_PUSH_REQUEST_TASK_GROUP_" + deviceId, new TaskGroupCallback() {
            @Override
            public void onGroupCancelled(@NotNull String workRequestGroupId) {
                Logger.logDebug("[IDPLoginHelper][cancelSync][onGroupCancelled] " + workRequestGroupId);
            }
        });
    }

    /**
     * Clears what is stored locally for the device and makes no network call itself; the logout
     * paths here call it only after the server-side logout reports success. Apps whose type is
     * STANDARD_APP stay registered in MultiAppsManager, and all others are removed. isAutoLogout
     * only chooses the toast text: session expired versus logged out.
     */
    public void performLogout(Context context, String deviceId, boolean isAutoLogout) {
        List<SessionState> sessions = multiAppsManager.getSessionsForDevice(deviceId);
        for (SessionState session : sessions) {
            // The session's app id is held as a string and must parse as an int. Otherwise
            // Integer.parseInt throws NumberFormatException and none of the cleanup below runs.
            int appId = Integer.parseInt(session.getAppConfig().getAppId());
            String environmentId = session.getAppConfig().getEnvironmentId();
            AppType appType = appTypeUtils.getAppType(deviceId, appId, environmentId);
            if (AppType.STANDARD_APP != appType) {
                multiAppsManager.removeApp(deviceId, appId, environmentId);
            }
        }

        cancelWorkflowTaskGroups(deviceId);

        appSharedPreferences.clearDeviceSettings(deviceId, null);
        appSharedPreferences.clearDeviceToken(deviceId, null);
        // Each delete is scoped to this device id; rows belonging to other devices are left in
        // place.
        userInfoDaoHelper.deleteUserInfo(deviceId);
        workflowPermissionsInfoDaoHelper.deletePermissionsInfo(deviceId);
        workflowViewsInfoDaoHelper.deleteViewsInfo(deviceId);
        businessAppRolePermissionsInfoDaoHelper.deleteRolePermissions(deviceId);
        businessAppPermissionsViewInfoDaoHelper.deletePermissionsViewInfo(deviceId);
        businessAppEnvironmentRolesDaoHelper.deleteEnvironmentRoles(deviceId);

        if (isAutoLogout) {
            uiHelper.showToastWithDuration(context.getString(R.string.user_session_expired), Toast.LENGTH_SHORT, 0);
        } else {
            uiHelper.showToastWithDuration(context.getString(R.string.user_logout), Toast.LENGTH_SHORT, 0);
        }
    }

    /**
     * Removes from MultiAppsManager every app listed in the device's stored workflow permissions,
     * turning each entity's environment id into a string for removeApp. An empty permissions list
     * changes nothing. It does not check the app type, clear stored data or cancel task groups,
     * unlike performLogout.
     */
    public void cancelAssetTasks(String deviceId) {
        List<WorkflowPermissionsInfoEntity> permissionsEntities = workflowPermissionsInfoDaoHelper.getPermissionsInfo(deviceId);
        for (WorkflowPermissionsInfoEntity infoEntity : permissionsEntities) {
            multiAppsManager.removeApp(deviceId, infoEntity.getAppId(), String.valueOf(infoEntity.getEnvironmentId()));
        }
    }

    /**
     * Logs out several devices in parallel and reports one combined result. Without network it
     * shows a toast and calls onAllFailed at once, with no dialog and no work submitted. Otherwise
     * one progress dialog covers the whole batch and is dismissed by the single posted result. A
     * null callback is allowed, and the dialog is still dismissed.
     */
    public void logoutAll(Activity activity, List<String> deviceIds, LogoutAllCallback idpLogoutAllCallback, boolean isAutoLogout) {
        if (!globalSettingsManager.isNetworkAvailable()) {
            uiHelper.showToast(activity.getString(R.string.no_network_message), Toast.LENGTH_SHORT);
            if (idpLogoutAllCallback != null) {
                idpLogoutAllCallback.onAllFailed();
            }
        } else {
            ProgressDialog logoutProgressDialog = new ProgressDialog(activity);
            logoutProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            logoutProgressDialog.setMessage(activity.getString(R.string.plz_wait));
            logoutProgressDialog.show();

            final Map<String, LogoutStatus> userLogoutMap = new ConcurrentHashMap<>();
            // Every device is marked IN_PROGRESS before any work request is submitted, so an early
            // result cannot find the batch finished while devices are still being added.
            for (String id : deviceIds) {
                userLogoutMap.put(id, LogoutStatus.IN_PROGRESS);
            }

            for (final String deviceId : deviceIds) {
                final List<WorkflowPermissionsInfoEntity> entities = workflowPermissionsInfoDaoHelper.getPermissionsInfo(deviceId);
                WorkRequestData workRequestData = new WorkRequestData();
                workRequestData.put(Keys.Companion.getDeviceId(), deviceId);
                // Each device gets its own callback holding the shared map and dialog. Whichever
                // callback records the last pending result posts the combined result.
                workRequestData.put(Keys.Companion.getCallback(), new LogoutAllWorkCallback(activity, logoutProgressDialog, deviceId, entities, userLogoutMap, idpLogoutAllCallback, isAutoLogout));
                // Each device gets its own group id, the device id followed by
                // _IDP_LOGOUT_TASK_GROUP, so the devices' requests are not grouped together.
                TaskGroupRegistry.INSTANCE.submitToGroup(IDPLogOutUserWorkRequest.class, (deviceId + "_IDP_LOGOUT_TASK_GROUP"), workRequestData, ParallelWorkRequestGroup.class);
            }
            // With no device ids no work callback would ever fire, so the result is posted here.
            // An empty map counts as all succeeded, so the caller gets onSuccess and the dialog is
            // dismissed.
            if (deviceIds.isEmpty()) {
                postLogoutResult(activity, logoutProgressDialog, userLogoutMap, idpLogoutAllCallback);
            }
        }

    }

    /**
     * Runs on the UI thread after a batch finishes. It always dismisses the shared dialog first,
     * even with a null callback, then sorts the map into one of the three LogoutAllCallback
     * outcomes. It is static and holds only the dialog, the callback and the map, not the helper.
     */
    private static final class LogoutAllRunnable implements Runnable {

        private final ProgressDialog progressDialog;
        private final LogoutAllCallback callback;
        private final Map<String, LogoutStatus> userLogoutMap;

        LogoutAllRunnable(ProgressDialog logoutProgressDialog, LogoutAllCallback idpLogoutAllCallback, Map<String, LogoutStatus> userLogoutMap) {
            progressDialog = logoutProgressDialog;
            callback = idpLogoutAllCallback;
            this.userLogoutMap = userLogoutMap;
        }

        public void run() {
            progressDialog.dismiss();
            if (callback == null) {
                return;
            }

            // Checked in this order. Every entry SUCCESS, or an empty map, gives onSuccess. At
            // least one SUCCESS and one FAILED gives onPartialSuccess. Anything else, such as all
            // FAILED, gives onAllFailed.
            if (checkAllSucceeded(userLogoutMap)) {
                callback.onSuccess();
            } else if (checkMixedResults(userLogoutMap)) {
                List<String> successList = new ArrayList<>();
                List<String> failedList = new ArrayList<>();
                // Example: {A=SUCCESS, B=FAILED, C=FAILED} gives successList [A] and failedList
                // [B, C]. The lists follow the map's iteration order, which ConcurrentHashMap does
                // not tie to submission order. Any entry that is not SUCCESS lands in failedList.
                for (Map.Entry<String, LogoutStatus> logoutStatusEntry : userLogoutMap.entrySet()) {
                    if (logoutStatusEntry.getValue() == LogoutStatus.SUCCESS) {
                        successList.add(logoutStatusEntry.getKey());
                    } else {
                        failedList.add(logoutStatusEntry.getKey());
                    }
                }
                callback.onPartialSuccess(successList, failedList);
            } else {
                callback.onAllFailed();
            }
        }
    }

    /**
     * Receives one device's logout result inside logoutAll and records it in the shared map. It is
     * an inner class so that onSuccess can call the helper's performLogout. All instances of one
     * batch share the same map, dialog and caller callback.
     */
    private final class LogoutAllWorkCallback implements IDPLogOutUserWorkRequest.LogOutCallback {
        private final Activity activity;
        private final ProgressDialog progressDialog;
        private final String deviceId;
        private final List<WorkflowPermissionsInfoEntity> entities;
        private final Map<String, LogoutStatus> userLogoutMap;
        private final LogoutAllCallback callback;
        private final boolean isAutoLogout;

        LogoutAllWorkCallback(Activity activity, ProgressDialog logoutProgressDialog, String deviceId,
                              List<WorkflowPermissionsInfoEntity> entities, Map<String, LogoutStatus> userLogoutMap,
                              LogoutAllCallback idpLogoutAllCallback, boolean isAutoLogout) {
            this.activity = activity;
            this.progressDialog = logoutProgressDialog;
            this.deviceId = deviceId;
            this.entities = entities;
            this.userLogoutMap = userLogoutMap;
            this.callback = idpLogoutAllCallback;
            this.isAutoLogout = isAutoLogout;
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            // The error code and message are dropped; only the FAILED status for this device is
            // kept.
            recordStatus(deviceId, LogoutStatus.FAILED);
        }

        /**
         * Posts the combined result once per batch. Under the map's lock it notes whether the
         * batch was already finished, writes the status, and posts only if this write finished it.
         * Example with devices A and B: A fails while B is IN_PROGRESS, so nothing is posted; B
         * then succeeds and finishes the batch, so the result is posted. A later write to a
         * finished batch sees wasFinished true and posts nothing.
         */
        private void recordStatus(String id, LogoutStatus status) {
            boolean post;
            synchronized (userLogoutMap) {
                boolean wasFinished = checkAllFinished(userLogoutMap);
                userLogoutMap.put(id, status);
                post = !wasFinished && checkAllFinished(userLogoutMap);
            }
            // Posting happens after the synchronized block, so the UI handoff does not run while
            // the map's monitor is held.
            if (post) {
                postLogoutResult(activity, progressDialog, userLogoutMap, callback);
            }
        }

        // The map entry is keyed by the device id reported by the work request.
        @Override
        public void onSuccess(@NotNull String deviceId) {
            // Local cleanup runs before the status is recorded, so this device's data is already
            // cleared when the combined result is posted.
            performLogout(activity, deviceId, isAutoLogout);
            recordStatus(deviceId, LogoutStatus.SUCCESS);
        }
    }

    /**
     * Forwards to postResultOnUiThread; both logoutAll's empty-list case and recordStatus post
     * through here.
     */
    private static void postLogoutResult(Activity activity, ProgressDialog progressDialog, Map<String, LogoutStatus> userLogoutMap, LogoutAllCallback callback) {
        postResultOnUiThread(activity, progressDialog, userLogoutMap, callback);
    }

    private static void postResultOnUiThread(Activity activity,
                                             ProgressDialog logoutProgressDialog,
                                             Map<String, LogoutStatus> userLogoutMap,
                                             LogoutAllCallback idpLogoutAllCallback) {
        // Activity.runOnUiThread runs the runnable at once when called on the UI thread and
        // otherwise queues it there, so the dialog and callback are touched on the main thread
        // either way.
        activity.runOnUiThread(new LogoutAllRunnable(logoutProgressDialog, idpLogoutAllCallback, userLogoutMap));
    }

    // True once no logout is still running.
    private static boolean checkAllFinished(Map<String, LogoutStatus> userLogoutMap) {
        // Iterates over a copy of the key set and reads each value by key. An empty map counts as
        // finished.
        List<String> keys = new ArrayList<>(userLogoutMap.keySet());
        for (String k : keys) {
            if (userLogoutMap.get(k) == LogoutStatus.IN_PROGRESS) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the map holds at least one SUCCESS and at least one FAILED; IN_PROGRESS
     * entries are ignored. Example: {A=SUCCESS, B=IN_PROGRESS} gives false.
     */
    private static boolean checkMixedResults(Map<String, LogoutStatus> userLogoutMap) {
        boolean someSucceeded = false;
        boolean someFailed = false;
        for (Map.Entry<String, LogoutStatus> entry : userLogoutMap.entrySet()) {
            if (entry.getValue() == LogoutStatus.SUCCESS) {
                someSucceeded = true;
            }
            if (entry.getValue() == LogoutStatus.FAILED) {
                someFailed = true;
            }
        }
        return someSucceeded && someFailed;
    }

    /**
     * True when no entry is IN_PROGRESS or FAILED, so an empty map also returns true.
     */
    private static boolean checkAllSucceeded(Map<String, LogoutStatus> userLogoutMap) {
        for (Map.Entry<String, LogoutStatus> entry : userLogoutMap.entrySet()) {
            if (entry.getValue() == LogoutStatus.IN_PROGRESS || entry.getValue() == LogoutStatus.FAILED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the IDP login screen directly from any context. The ids go both into extras and into
     * the data URI, which is the snap_idp_baseuri string followed by query parameters. For appId
     * 5, environment e1 and device d1 the URI is that base followed by
     * appId=5&environmentId=e1&deviceId=d1, with the values appended as given.
     */
    public void startIdpLoginActivity(Context context, String deviceId, int appId, String environmentId, String parent) {
        Intent startIntent = new Intent(context, IDPLoginActivity.class);
        startIntent.putExtra("appId", appId);
        startIntent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", environmentId);
        startIntent.putExtra("deviceId", deviceId);
        startIntent.putExtra("INTENT_EXTRA_PARENT", parent);

        // SINGLE_TOP with CLEAR_TOP reuses an existing instance and removes the activities above
        // it. NEW_DOCUMENT opens the screen as its own entry in recents, and RETAIN_IN_RECENTS
        // keeps that entry after the activity finishes.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
        startIntent.setData(Uri.parse(context.getString(R.string.snap_idp_baseuri) + "appId=" + appId + "&environmentId=" + environmentId + "&deviceId=" + deviceId));

        context.startActivity(startIntent);
    }

    /**
     * Uses the same extras as startIdpLoginActivity but sets no flags and no data URI. Cordova
     * starts the activity and delivers its result to cordovaPlugin's onActivityResult with
     * requestCode.
     */
    public void startIdpLoginActivityForResult(Context context, CordovaInterface cordova, CordovaPlugin cordovaPlugin, String deviceId, int appId, String environmentId, String parent, int requestCode) {
        Intent startIntent = new Intent(context, IDPLoginActivity.class);
        startIntent.putExtra("appId", appId);
        startIntent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", environmentId);
        startIntent.putExtra("deviceId", deviceId);
        startIntent.putExtra("INTENT_EXTRA_PARENT", parent);
        cordova.startActivityForResult(cordovaPlugin, startIntent, requestCode);
    }

    /**
     * Click handler for the confirmation dialog's logout button. It is an inner class so it can
     * reach the helper's network check, user list manager and toast helper.
     */
    private final class LogoutClickListener implements View.OnClickListener {
        private final Context context;
        private final String deviceId;
        private final LogoutCallback callback;

        LogoutClickListener(Context context, String deviceId, LogoutCallback idpLogoutCallback) {
            this.context = context;
            this.deviceId = deviceId;
            this.callback = idpLogoutCallback;
        }

        @Override
        public void onClick(View view) {
            if (globalSettingsManager.isNetworkAvailable()) {
                // Only the path with network marks the device as logging out; the no-network
                // branch leaves that flag unchanged.
                userListManager.setLoggingOut(deviceId, true);
                final ProgressDialog logoutProgressDialog = new ProgressDialog(context);
                logoutProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                logoutProgressDialog.setMessage(context.getString(R.string.plz_wait));
                logoutProgressDialog.show();
                WorkRequestData workRequestData = new WorkRequestData();
                workRequestData.put(Keys.Companion.getDeviceId(), deviceId);
                workRequestData.put(Keys.Companion.getCallback(), new IDPLogOutUserWorkRequest.LogOutCallback() {
                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        // A failed server logout keeps local data; notifyLogoutFailure shows the
                        // failure toast and reports onCancel to the caller.
                        IdpLoginHelper.notifyLogoutFailure(getHelper(), logoutProgressDialog, callback,
                                context.getString(R.string.user_logout_failed));
                    }

                    @Override
                    public void onSuccess(@NotNull String deviceId) {
                        // A click-driven logout is never automatic, so the toast reads as a normal
                        // logout. The id used here is the one the work request reports, which
                        // shadows the listener's deviceId field.
                        getHelper().performLogout(context, deviceId, false);
                        logoutProgressDialog.dismiss();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
                TaskGroupRegistry.INSTANCE.submitToGroup(IDPLogOutUserWorkRequest.class,
                        deviceId + "_IDP_LOGOUT_TASK_GROUP", workRequestData, ParallelWorkRequestGroup.class);
            } else {
                uiHelper.showToast(context.getString(R.string.no_network_message), Toast.LENGTH_SHORT);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        }

        /**
         * Returns the enclosing helper instance so the anonymous callback above can reach it.
         */
        final IdpLoginHelper getHelper() {
            return IdpLoginHelper.this;
        }
    }

    /**
     * Shows a confirmation dialog that names the device's user. It expects a stored user record
     * for the device, since getEmailId is called directly on getUserInfo's result. The second body
     * line is a format string filled with a bold note and the email, then parsed as HTML so the
     * bold tag renders. Cancel only calls onCancel when a callback is given.
     */
    public void showLogoutConfirmation(Context context, final String deviceId, final LogoutCallback idpLogoutCallback) {
        String username = userInfoDaoHelper.getUserInfo(deviceId).getEmailId();
        Spanned spannedBody2 = HtmlCompat.fromHtml(String.format(context.getString(R.string.dialog_logout_body2),
                "<b>" + context.getString(R.string.dialog_logout_body2_note) + "</b>", username), HtmlCompat.FROM_HTML_MODE_LEGACY);
        dialogHelper.showType4Dialog(context, R.drawable.ic_exit_channel,
                context.getString(R.string.dialog_logout_title),
                context.getString(R.string.dialog_logout_body1),
                spannedBody2,
                context.getString(R.string.dialog_btn_logout),
                0,
                new LogoutClickListener(context, deviceId, idpLogoutCallback),
                0, context.getString(R.string.dialog_btn_cancel), 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (idpLogoutCallback != null) {
                            idpLogoutCallback.onCancel();
                        }
                    }
                }, 0);
    }

    /**
     * Logs out one device without asking. Nothing happens, and no callback is called, when the
     * activity is null, finishing or destroyed, or when the device is not logged in. Otherwise the
     * work moves to the UI thread, where the progress dialog is created.
     */
    public void logoutWithoutConfirmation(Activity activity, String deviceId, LogoutCallback idpLogoutCallback, boolean isAutoLogout) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || !appSharedPreferences.isLoggedIn(deviceId)) {
            Logger.logDebugLong("[IDPLoginHelper][logoutWithoutConfirmation] No need to logout, either activity is null or user is logout");
            return;
        }
        activity.runOnUiThread(new LogoutRunnable(activity, deviceId, idpLogoutCallback, isAutoLogout));

    }

    /**
     * Runs on the UI thread. With network it shows a progress dialog and submits the device's
     * logout work request; without network it shows a toast and calls onCancel.
     */
    final class LogoutRunnable implements Runnable {

        private final Activity activity;
        private final String deviceId;
        private final LogoutCallback callback;
        private final boolean isAutoLogout;

        LogoutRunnable(Activity activity, String deviceId, LogoutCallback idpLogoutCallback, boolean isAutoLogout) {
            this.activity = activity;
            this.deviceId = deviceId;
            this.callback = idpLogoutCallback;
            this.isAutoLogout = isAutoLogout;
        }

        @Override
        public void run() {
            if (globalSettingsManager.isNetworkAvailable()) {
                final ProgressDialog logoutProgressDialog = new ProgressDialog(activity);
                logoutProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                logoutProgressDialog.setMessage(activity.getString(R.string.plz_wait));
                logoutProgressDialog.show();
                WorkRequestData logoutUserInputData = new WorkRequestData();
                logoutUserInputData.put(Keys.Companion.getDeviceId(), deviceId);
                logoutUserInputData.put(Keys.Companion.getCallback(), new IDPLogOutUserWorkRequest.LogOutCallback() {
                    @Override
                    public void onSuccess(@NotNull String deviceId) {
                        // performLogout runs on whichever thread delivers the callback. Only
                        // dismissing the dialog and calling onComplete are moved to the UI thread.
                        performLogout(activity, deviceId, isAutoLogout);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                logoutProgressDialog.dismiss();
                                if (callback != null) {
                                    callback.onComplete();
                                }

                            }
                        });
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        // A failure leaves local data untouched. Dismissing the dialog, the toast
                        // and onCancel all happen on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IdpLoginHelper.notifyLogoutFailure(IdpLoginHelper.this, logoutProgressDialog, callback,
                                        activity.getString(R.string.user_logout_failed));
                            }
                        });
                    }
                });
                TaskGroupRegistry.INSTANCE.submitToGroup(IDPLogOutUserWorkRequest.class, deviceId + "_IDP_LOGOUT_TASK_GROUP", logoutUserInputData, ParallelWorkRequestGroup.class);
            } else {
                uiHelper.showToast(activity.getString(R.string.no_network_message), Toast.LENGTH_SHORT);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        }
    }

    /**
     * Static bridge that lets the anonymous callbacks call the given helper's instance method.
     */
    private static void notifyLogoutFailure(IdpLoginHelper idpLoginHelper, ProgressDialog logoutProgressDialog, LogoutCallback callback, String text) {
        idpLoginHelper.dismissAndNotify(logoutProgressDialog, callback, text);
    }

    /**
     * Shared failure path: it dismisses the dialog, shows the text as a short toast and calls
     * onCancel, since LogoutCallback has no separate failure method. The callback may be null.
     */
    private void dismissAndNotify(ProgressDialog logoutProgressDialog, LogoutCallback idpLogoutCallback, String text) {
        logoutProgressDialog.dismiss();
        uiHelper.showToastWithDuration(text, Toast.LENGTH_SHORT, 0);
        if (idpLogoutCallback != null) {
            idpLogoutCallback.onCancel();
        }
    }

    /**
     * Batch result from logoutAll. With network, it is called at most once per batch, on the UI
     * thread. With no network, onAllFailed is called directly on the caller's thread.
     */
    public interface LogoutAllCallback {
        void onSuccess();

        /**
         * The two lists split the batch's device ids, and each id in the map lands in exactly one
         * of them.
         */
        void onPartialSuccess(List<String> successIdList, List<String> failedIdList);

        void onAllFailed();
    }

    /**
     * Single-device result. onComplete follows a successful server logout and local cleanup.
     * onCancel covers a cancelled dialog, no network, or a failed server logout.
     */
    public interface LogoutCallback {
        void onComplete();

        void onCancel();
    }

    /**
     * Per-device state in logoutAll's map. Every id starts as IN_PROGRESS and moves to SUCCESS or
     * FAILED when its work request reports back.
     */
    public enum LogoutStatus {
        IN_PROGRESS,
        SUCCESS,
        FAILED
    }
}
