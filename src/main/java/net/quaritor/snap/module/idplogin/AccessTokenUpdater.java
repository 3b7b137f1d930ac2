/*
 * Coalesces concurrent requests to refresh a device's access token. The first caller for a device
 * id registers its callback and sends one POST to the refresh endpoint, and later callers only
 * queue behind it. The response goes to a RefreshTokenCallback built with this object. The
 * package-level static methods let such callers reach this object's collaborators and its fail,
 * reset and user-details steps. A user-details fetch then runs in a per-device parallel task
 * group, and its IdpLoginCallback completes every queued callback with the tokens or the error.
 * Queued callbacks are taken and cleared under this object's monitor and invoked outside it.
 */
package net.quaritor.snap.module.idplogin;

import androidx.annotation.NonNull;

import app.businessdata.BusinessUserDetailResponse;
import app.network.NetworkRequest;
import app.network.HttpMethod;
import app.network.RequestType;
import app.room.entity.UserInfoEntity;
import preferences.AppSharedPreferences;
import userlist.UserListManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.database.UserInfoDaoHelper;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.idpLogin.BusinessAppFetchUserDetailsWorkRequest;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.idpLogin.WorkFlowFetchUserDetailsWorkRequest;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.tokenmanager.TokenCallback;
import net.quaritor.snap.module.tokenmanager.UpdateDeviceAccessTokenHelper;
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeResolver;
import net.quaritor.snap.module.deployment.ServerConnectionStore;
import net.quaritor.snap.module.workflow.utils.WorkflowNetworkUtils;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.AppTypeUtils;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkHelper;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenUpdater {

    private final UserInfoDaoHelper userInfoDaoHelper;
    private final WorkflowNetworkUtils workflowNetworkUtils;
    private final AppSharedPreferences appSharedPreferences;
    private final TenantUpgradeResolver tenantUpgradeResolver;
    private final UserListManager userListManager;
    private final ServerConnectionStore serverConnectionUtils;
    private final TaskPoolManager taskPoolManager;
    private final GsonHelper gsonHelper;
    private final NetworkHelper networkHelper;
    private final UpdateDeviceAccessTokenHelper updateDeviceAccessTokenHelper;
    private final AppTypeUtils appTypeUtils;
    /**
     * Device id to the callbacks waiting on the refresh in flight for that device. An absent or
     * empty list means no refresh is running, which is what updateAccessToken checks before
     * sending. Cleared entries stay in the map as empty lists rather than being removed.
     */
    private ConcurrentHashMap<String, List<TokenCallback>> pendingCallbacks = new ConcurrentHashMap<>();
    private int retryCount;
    private String pendingDeviceId;

    @Inject
    public AccessTokenUpdater(AppSharedPreferences appSharedPreferences,
                                      UserInfoDaoHelper userInfoDaoHelper,
                                      WorkflowNetworkUtils workflowNetworkUtils, NetworkHelper networkHelper,
                                      GsonHelper gsonHelper, TaskPoolManager taskPoolManager,
                                      UserListManager userListManager, UpdateDeviceAccessTokenHelper updateDeviceAccessTokenHelper,
                                      TenantUpgradeResolver tenantUpgradeResolver, ServerConnectionStore serverConnectionUtils, AppTypeUtils appTypeUtils) {
        this.appSharedPreferences = appSharedPreferences;
        this.userInfoDaoHelper = userInfoDaoHelper;
        this.workflowNetworkUtils = workflowNetworkUtils;
        this.networkHelper = networkHelper;
        this.gsonHelper = gsonHelper;
        this.taskPoolManager = taskPoolManager;
        this.userListManager = userListManager;
        this.updateDeviceAccessTokenHelper = updateDeviceAccessTokenHelper;
        this.tenantUpgradeResolver = tenantUpgradeResolver;
        this.serverConnectionUtils = serverConnectionUtils;
        this.appTypeUtils = appTypeUtils;
    }

    // Package-level access used by the refresh token callbacks
    static AppSharedPreferences getAppSharedPreferences(AccessTokenUpdater accessTokenUpdater) {
        return accessTokenUpdater.appSharedPreferences;
    }

    static GsonHelper getGsonHelper(AccessTokenUpdater accessTokenUpdater) {
        return accessTokenUpdater.gsonHelper;
    }

    static ServerConnectionStore getServerConnectionUtils(AccessTokenUpdater accessTokenUpdater) {
        return accessTokenUpdater.serverConnectionUtils;
    }

    static TenantUpgradeResolver getTenantUpgradeResolver(AccessTokenUpdater accessTokenUpdater) {
        return accessTokenUpdater.tenantUpgradeResolver;
    }

    static UpdateDeviceAccessTokenHelper getUpdateDeviceAccessTokenHelper(AccessTokenUpdater accessTokenUpdater) {
        return accessTokenUpdater.updateDeviceAccessTokenHelper;
    }

    /**
     * Drops the device's queued callbacks without notifying any of them, so they never receive a
     * result.
     */
    static void resetPendingCallbacks(AccessTokenUpdater accessTokenUpdater, String deviceId) {
        accessTokenUpdater.clearCallbacks(deviceId);
    }

    /**
     * The tokens passed here are the ones handed to every queued callback once the user-details
     * fetch succeeds.
     */
    static void requestUserDetails(AccessTokenUpdater accessTokenUpdater, String deviceId, int appId, String environmentId,
                                   String accessToken, String refreshToken) {
        accessTokenUpdater.enqueueUserDetailsTask(deviceId, appId, environmentId, accessToken, refreshToken);
    }

    /**
     * Completes and empties the device's queue with the given error code.
     */
    static void notifyTokenFailure(AccessTokenUpdater accessTokenUpdater, String deviceId, int errorCode) {
        accessTokenUpdater.failCallbacks(deviceId, errorCode);
    }

    /**
     * getCallbacks may return a new list that is not yet in the map, so the put is needed to
     * attach it; for an existing list it stores the same reference again.
     */
    private synchronized void addCallback(String deviceId, TokenCallback updateAccessTokenCallback) {
        List<TokenCallback> callbacks = getCallbacks(deviceId);
        callbacks.add(updateAccessTokenCallback);
        pendingCallbacks.put(deviceId, callbacks);
    }

    /**
     * Swaps in a new empty list instead of clearing in place. A list already taken as a snapshot
     * by failCallbacks or succeedCallbacks is therefore not changed while it is being iterated.
     */
    private synchronized void clearCallbacks(String deviceId) {
        List<TokenCallback> callbacks = new ArrayList<>();
        pendingCallbacks.put(deviceId, callbacks);
    }

    /**
     * The fetch goes to a group named from the device id, e.g. "dev1" gives
     * "dev1_FETCH_USER_DETAILS_TASK_GROUP", so fetches for one device share a group.
     */
    private void enqueueUserDetailsTask(final String deviceId, final int appId, final String environmentId, final String accessToken, final String refreshToken) {
        AppType appType = appTypeUtils.getAppType(deviceId, appId, environmentId);
        IdpLoginCallback callback = new IdpLoginCallback() {
            @Override
            public void onFailed(int errorCode, @NonNull String errorMessage) {
                failCallbacks(deviceId, errorCode);
            }

            // Queued callbacks are notified before the user-details-pending flag is cleared.
            @Override
            public void onSuccess(@Nullable BusinessUserDetailResponse userDetailResponse) {
                succeedCallbacks(deviceId, accessToken, refreshToken);
                userListManager.setUserDetailsPending(deviceId, false);
            }
        };
        int workflowFlag = appSharedPreferences.getWorkflowFlag(deviceId);
        WorkRequestData requestData = new WorkRequestData();
        requestData.put(Keys.Companion.getDeviceId(), deviceId);
        requestData.put(Keys.Companion.getAppId(), appId);
        requestData.put(Keys.Companion.getEnvironmentId(), environmentId);
        requestData.put(Keys.Companion.getCallback(), callback);
        requestData.put(Keys.Companion.getShouldCloseRevokedPermissionApps(), Boolean.FALSE);

        // The workflow fetch is used only when the app type is WORKFLOW_APP and the stored
        // workflow flag is exactly 1. Any other combination, such as a workflow app with flag 0,
        // uses the business-app fetch.
        if ((AppType.WORKFLOW_APP == appType) && (workflowFlag == 1)) {
            TaskGroupRegistry.INSTANCE.submitToGroup(WorkFlowFetchUserDetailsWorkRequest.class, deviceId + "_FETCH_USER_DETAILS_TASK_GROUP", requestData, ParallelWorkRequestGroup.class);
        } else {
            TaskGroupRegistry.INSTANCE.submitToGroup(BusinessAppFetchUserDetailsWorkRequest.class, deviceId + "_FETCH_USER_DETAILS_TASK_GROUP", requestData, ParallelWorkRequestGroup.class);
        }
    }

    /**
     * Returns the live list held in the map, so callers that read or change it must hold the
     * monitor. An absent entry yields a detached empty list.
     */
    private List<TokenCallback> getCallbacks(String deviceId) {
        List<TokenCallback> tokenCallbacks = pendingCallbacks.get(deviceId);
        if (tokenCallbacks == null) {
            return new ArrayList<>();
        }
        return tokenCallbacks;
    }

    /**
     * Only meaningful under the monitor: outside it, another thread may add or clear callbacks
     * between this check and the caller's next step.
     */
    private boolean hasPendingCallbacks(String deviceId) {
        List<TokenCallback> callbacks = getCallbacks(deviceId);
        return !callbacks.isEmpty();
    }

    /**
     * The snapshot is taken and cleared under the lock, but callbacks run outside it. A callback
     * that calls updateAccessToken again finds an empty queue and starts a new refresh instead of
     * joining the finished one. Null entries are skipped.
     */
    private void failCallbacks(String deviceId, int errorCode) {
        List<TokenCallback> callbacks;
        synchronized (this) {
            callbacks = getCallbacks(deviceId);
            clearCallbacks(deviceId);
        }
        for (TokenCallback callback : callbacks) {
            if (callback != null) {
                callback.onError(errorCode);
            }
        }
    }

    /**
     * Same snapshot-then-notify order as failCallbacks, passing the new token pair to each
     * non-null callback.
     */
    private void succeedCallbacks(String deviceId, String accessToken, String refreshToken) {
        List<TokenCallback> callbacks;
        synchronized (this) {
            callbacks = getCallbacks(deviceId);
            clearCallbacks(deviceId);
        }
        for (TokenCallback callback : callbacks) {
            if (callback != null) {
                callback.onSuccess(accessToken, refreshToken);
            }
        }
    }

    /**
     * Example: threads A and B both call for "dev1". A finds no queue, registers, and goes on to
     * send the request. B finds A's callback, queues its own and returns. Both are completed once
     * by the single response. The check and the add must sit in one synchronized block, or both
     * callers could send a request.
     */
    public void updateAccessToken(String deviceId, int appId, String environmentId, TokenCallback callback) {
        synchronized (this) {
            if (hasPendingCallbacks(deviceId)) {
                addCallback(deviceId, callback);
                return;
            }
            // Registering the first callback before leaving the lock marks the refresh as in
            // flight for later callers.
            this.addCallback(deviceId, callback);
        }
        String refreshToken = appSharedPreferences.getRefreshToken(deviceId);
        String oldToken = appSharedPreferences.getAccessToken(deviceId);
        int tenantId = appSharedPreferences.getTenantId(deviceId);
        // -1 stands for "no stored user row" and is rejected below, like a missing tenant id.
        int userId = -1;
        UserInfoEntity userInfoEntity = userInfoDaoHelper.getUserInfo(deviceId);
        if (userInfoEntity != null) {
            userId = userInfoEntity.getUserId();
        }

        // If any credential is missing, no request is sent, and the whole queue fails with code
        // 1102, including callbacks that joined since the check above.
        if (refreshToken == null || oldToken == null || tenantId == -1 || userId == -1) {
            failCallbacks(deviceId, 1102);
            return;
        }
        JSONObject refreshTokenJSON = new JSONObject();

        try {
            refreshTokenJSON.put("Token", oldToken);
            refreshTokenJSON.put("RefreshToken", refreshToken);
            refreshTokenJSON.put("TenantId", tenantId);
            refreshTokenJSON.put("UserId", userId);
            refreshTokenJSON.put("DeviceId", deviceId);
        } catch (JSONException exception) {
            Logger.logException("[UpdateAccessTokenHelper][updateAccessToken] exception observed", exception);
        }
        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setRequestType(RequestType.USER_REFRESH_TOKEN);
        networkRequest.setBody(refreshTokenJSON.toString());
        // Plain concatenation: the path is appended directly to whatever the stored base URL ends
        // with.
        networkRequest.setUrl(appSharedPreferences.getBaseUrl(deviceId) + "user/refreshToken");
        networkRequest.setMethod(HttpMethod.POST);

        workflowNetworkUtils.prepareRequest(networkRequest, deviceId);
        // The response is handled asynchronously. The callback gets this updater, the first
        // caller's callback and the ids needed for the later user-details fetch.
        networkHelper.sendRequest(networkRequest, new RefreshTokenCallback(this, callback, deviceId, appId, environmentId));
    }
}
