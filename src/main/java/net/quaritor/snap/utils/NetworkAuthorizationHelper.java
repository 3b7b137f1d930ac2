package net.quaritor.snap.utils;

import java.net.HttpURLConnection;

import app.network.AuthType;
import app.network.NetworkRequestReferer;

/**
 * Puts the tenant's bearer token on a connection and recovers a request that got 401
 * (implemented by NetworkAuthorizationHelperImpl).
 */
public interface NetworkAuthorizationHelper {

    void addAuthorizationHeader(HttpURLConnection connection, String deviceId, AuthType authType);

    /** A request got 401: refresh the token or re-enroll, then send the first request again. */
    void handleTokenExpiry(NetworkRequestReferer referer);

    /** The device-token refresh itself got 401. */
    void handleTokenRefreshExpiry(NetworkRequestReferer referer);
}
