/*
 * Adapts the device token helper to the handler interface, passing each refresh and re-enroll call
 * on with the same referer and callback.
 */
package net.quaritor.snap.module.tokenmanager;

import com.google.inject.Inject;

import app.network.NetworkRequestReferer;

public class DeviceTokenHandler implements AccessTokenHandler {
    /**
     * Refreshes forwarded here are queued per device inside the helper, so the callback may fire
     * only when an earlier in-flight refresh for that device returns.
     */
    private final UpdateDeviceAccessTokenHelper updateDeviceAccessTokenHelper;

    @Inject
    DeviceTokenHandler(UpdateDeviceAccessTokenHelper updateDeviceAccessTokenHelper) {
        this.updateDeviceAccessTokenHelper = updateDeviceAccessTokenHelper;
    }

    @Override
    public void refreshToken(NetworkRequestReferer networkRequestReferer, TokenCallback updateAccessTokenCallback) {
        updateDeviceAccessTokenHelper.refreshToken(networkRequestReferer, updateAccessTokenCallback);
    }

    @Override
    public void reEnroll(NetworkRequestReferer networkRequestReferer, TokenCallback updateAccessTokenCallback) {
        updateDeviceAccessTokenHelper.reEnroll(networkRequestReferer, updateAccessTokenCallback);
    }

}
