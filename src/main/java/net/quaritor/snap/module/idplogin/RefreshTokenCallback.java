/*
 * Handles the response to the refresh-token POST for one device. It reaches AccessTokenUpdater's
 * private collaborators through the updater's static accessors. A failed request either starts
 * device re-enrollment or fails the device's waiting callers with the HTTP status. A successful
 * one stores the new tokens and records the agent API version parsed from the token. It then hands
 * control to a tenant upgrade or moves on to the user-details fetch.
 */
package net.quaritor.snap.module.idplogin;

import app.network.NetworkResponse;

import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeDetail;
import net.quaritor.snap.module.tokenmanager.TokenCallback;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.SnapUtils;

class RefreshTokenCallback implements NetworkCallback {

    /**
     * These fields are package-visible, so RetryTokenCallback can read the updater and device id
     * of the refresh it follows up.
     */
    final AccessTokenUpdater accessTokenUpdater;
    final TokenCallback callback;
    final String deviceId;
    final int appId;
    final String environmentId;
    RefreshTokenCallback(final AccessTokenUpdater accessTokenUpdater, final TokenCallback callback,
                         final String deviceId, final int appId, final String environmentId) {
        this.accessTokenUpdater = accessTokenUpdater;
        this.callback = callback;
        this.deviceId = deviceId;
        this.appId = appId;
        this.environmentId = environmentId;
    }

    @Override
    public void onFailure(NetworkResponse networkResponse) {
        // Status 492 hands over to the device access token renewal
        if (networkResponse.getStatusCode() == 492) {
            // Passes itself and the failing response, so the retry callback can later report this
            // response's status.
            AccessTokenUpdater.getUpdateDeviceAccessTokenHelper(accessTokenUpdater).reEnrollDevice(deviceId,new RetryTokenCallback(this,networkResponse));
            return;
        }
        // Any other status becomes the error code as is, e.g. a 401 response calls onError(401) on
        // every waiting caller.
        AccessTokenUpdater.notifyTokenFailure(accessTokenUpdater, deviceId, networkResponse.getStatusCode());
    }

    @Override
    public void onSuccess(NetworkResponse networkResponse) {
        String responseData = networkResponse.getBody();
        TokenRefreshResponse tokenRefreshResponse = AccessTokenUpdater.getGsonHelper(accessTokenUpdater).fromJson(responseData,
                TokenRefreshResponse.class);
        // This is only the callback of the call that started the refresh. When it is null, a
        // successful HTTP response is ignored and the device's waiting list is left as it is.
        if (callback != null) {
            // Success here is the IsSuccess flag in the body, not the HTTP status.
            if (tokenRefreshResponse.isSuccess()) {
                // The tokens are stored before the upgrade check, so they persist even when the
                // upgrade path takes over.
                AccessTokenUpdater.getAppSharedPreferences(accessTokenUpdater).setAccessToken(deviceId, tokenRefreshResponse.getData().getToken());
                AccessTokenUpdater.getAppSharedPreferences(accessTokenUpdater).setRefreshToken(deviceId,
                        tokenRefreshResponse.getData().getRefreshToken());
                AccessTokenUpdater.getServerConnectionUtils(accessTokenUpdater).saveAgentApiVersion(deviceId,
                        SnapUtils.parseToken(tokenRefreshResponse.getData().getToken(), AccessTokenUpdater.getGsonHelper(accessTokenUpdater)),
                        false);
                TenantUpgradeDetail tenantUpgradeDetail = AccessTokenUpdater.getTenantUpgradeResolver(accessTokenUpdater).getUpgradeDetail(deviceId);
                if (tenantUpgradeDetail.requiresUpgrade()) {
                    // Waiting callers are dropped without any notification before the upgrade is
                    // handled.
                    AccessTokenUpdater.resetPendingCallbacks(accessTokenUpdater, deviceId);
                    AccessTokenUpdater.getTenantUpgradeResolver(accessTokenUpdater).handleUpgrade(tenantUpgradeDetail);
                    return;
                }
                AccessTokenUpdater.requestUserDetails(accessTokenUpdater, deviceId, appId, environmentId,
                        tokenRefreshResponse.getData().getToken(), tokenRefreshResponse.getData().getRefreshToken());
            } else {
                // Reports the StatusCode from the response body, not the HTTP status.
                AccessTokenUpdater.notifyTokenFailure(accessTokenUpdater, deviceId, tokenRefreshResponse.getStatusCode());
            }
        }
    }

}
