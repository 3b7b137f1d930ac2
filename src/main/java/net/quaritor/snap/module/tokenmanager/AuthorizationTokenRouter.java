/*
 * Routes token refresh and re-enrollment to the user or device token handler, based on the
 * authorization type of the request that needs the token.
 */
package net.quaritor.snap.module.tokenmanager;

import com.google.inject.Inject;

import app.network.AuthType;
import app.network.NetworkRequestReferer;

public class AuthorizationTokenRouter implements AccessTokenRouter {
    private final DeviceTokenHandler deviceTokenHandler;
    private final UserTokenHandler userTokenHandler;

    @Inject
    AuthorizationTokenRouter(DeviceTokenHandler deviceTokenHandler, UserTokenHandler userTokenHandler) {
        this.deviceTokenHandler = deviceTokenHandler;
        this.userTokenHandler = userTokenHandler;
    }

    /**
     * Only AuthType.User selects the user handler; any other value, including null, goes to the
     * device handler, because the enum is compared by reference and never dereferenced.
     */
    private AccessTokenHandler handlerFor(AuthType authorizationType) {
        return authorizationType == AuthType.User ?
                userTokenHandler :
                deviceTokenHandler;
    }

    @Override
    public void refreshToken(NetworkRequestReferer networkRequestReferer, TokenCallback updateAccessTokenCallback) {
        // The type is read from the referer's request on every call, so the referer must carry a
        // request.
        handlerFor(networkRequestReferer.getNetworkRequest().getAuthorizationType())
                .refreshToken(networkRequestReferer, updateAccessTokenCallback);
    }

    @Override
    public void reEnroll(NetworkRequestReferer networkRequestReferer, TokenCallback updateAccessTokenCallback) {
        handlerFor(networkRequestReferer.getNetworkRequest().getAuthorizationType())
                .reEnroll(networkRequestReferer, updateAccessTokenCallback);
    }


}
