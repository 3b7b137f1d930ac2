/*
 * Refreshes user access tokens through the identity-provider token updater, taking the device, app
 * and environment ids from the request behind the referer. reEnroll has an empty body.
 */
package net.quaritor.snap.module.tokenmanager;

import com.google.inject.Inject;

import app.network.EnvironmentConfig;
import app.network.NetworkRequestReferer;
import net.quaritor.snap.module.idplogin.AccessTokenUpdater;

public class UserTokenHandler implements AccessTokenHandler {
    private final AccessTokenUpdater idpLoginHelper;

    @Inject
    UserTokenHandler(AccessTokenUpdater idpLoginHelper) {
        this.idpLoginHelper = idpLoginHelper;
    }

    @Override
    public void refreshToken(NetworkRequestReferer networkRequestReferer,
                             TokenCallback callback) {
        // The request must carry an environment config; its app and environment ids select which
        // token is renewed.
        EnvironmentConfig environmentConfig = networkRequestReferer.getNetworkRequest().getEnvironmentConfig();

        idpLoginHelper.updateAccessToken(
                networkRequestReferer.getNetworkRequest().getDeviceId(),
                environmentConfig.getAppId(),
                environmentConfig.getEnvironmentId(),
                new TokenCallback() {
                    @Override
                    public void onError(int error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onSuccess(String acessToken, String refreshToken) {
                        callback.onSuccess(acessToken, refreshToken);
                    }
                });
    }

    /**
     * The callback is never invoked here, so a caller waiting on it receives no result.
     */
    @Override
    public void reEnroll(NetworkRequestReferer networkRequestReferer, TokenCallback updateAccessTokenCallback) {

    }
}
