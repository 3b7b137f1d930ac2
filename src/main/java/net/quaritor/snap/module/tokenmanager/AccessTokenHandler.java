/*
 * Declares token refresh and re-enrollment for one kind of credential, each reporting its result
 * asynchronously through a TokenCallback.
 */
package net.quaritor.snap.module.tokenmanager;

import app.network.NetworkRequestReferer;

public interface AccessTokenHandler {

    void refreshToken(NetworkRequestReferer networkRequestReferer, TokenCallback updateAccessTokenCallback);

    void reEnroll(NetworkRequestReferer networkRequestReferer, TokenCallback updateAccessTokenCallback);
}
