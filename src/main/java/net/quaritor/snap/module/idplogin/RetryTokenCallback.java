/*
 * Receives the outcome of the device re-enrollment started when a refresh returns status 492. Both
 * outcomes fail the device's waiting callers through AccessTokenUpdater. The code reported is the
 * status of the original refresh response, not the re-enrollment's own error code or tokens.
 */
package net.quaritor.snap.module.idplogin;

import app.network.NetworkResponse;

import net.quaritor.snap.module.tokenmanager.TokenCallback;

class RetryTokenCallback implements TokenCallback {

    final RefreshTokenCallback refreshTokenCallback;
    final NetworkResponse response;
    RetryTokenCallback(final RefreshTokenCallback refreshTokenCallback, final NetworkResponse response) {
        this.refreshTokenCallback = refreshTokenCallback;
        this.response = response;
    }
    @Override
    public void onError(int errorCode) {
        AccessTokenUpdater.notifyTokenFailure(refreshTokenCallback.accessTokenUpdater, refreshTokenCallback.deviceId, response.getStatusCode());
    }
    @Override
    public void onSuccess(String freshAuthToken, String freshRefreshToken) {
        AccessTokenUpdater.notifyTokenFailure(refreshTokenCallback.accessTokenUpdater, refreshTokenCallback.deviceId, response.getStatusCode());
    }
}
