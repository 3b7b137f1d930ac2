/*
 * Declares the same refresh and re-enroll pair as the handlers, for a component that picks which
 * handler serves each request.
 */
package net.quaritor.snap.module.tokenmanager;

import app.network.NetworkRequestReferer;

public interface AccessTokenRouter {

    void refreshToken(NetworkRequestReferer networkRequestReferer, TokenCallback updateAccessTokenCallback);

    void reEnroll(NetworkRequestReferer networkRequestReferer, TokenCallback updateAccessTokenCallback);
}
