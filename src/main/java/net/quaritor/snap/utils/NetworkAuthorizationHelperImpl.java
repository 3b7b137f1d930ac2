/*
 * Attaches bearer tokens to outgoing connections and recovers requests that failed because a token
 * expired. Requests form a chain through their referer: a token refresh or re-enroll request
 * points back at the request that triggered it, and findRootRequest walks that chain to the
 * original caller's request and callback. handleTokenExpiry decides, per failed request, whether
 * to fail it, resend it with a newer stored token, re-enroll the device, or refresh the access
 * token. On success the root request is re-executed, and on failure the root callback receives an
 * error response. Tokens are read from shared preferences by device id and auth type.
 */
package net.quaritor.snap.utils;

import com.google.inject.Inject;

import java.net.HttpURLConnection;
import java.net.URLConnection;

import app.network.AuthType;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkRequestReferer;
import app.network.NetworkResponse;
import app.network.RequestType;
import preferences.AppSharedPreferences;
import net.quaritor.snap.module.tokenmanager.AccessTokenRouter;
import net.quaritor.snap.module.tokenmanager.TokenCallback;

public class NetworkAuthorizationHelperImpl implements NetworkAuthorizationHelper
{
    private final NetworkHelper networkHelper;
    private final AccessTokenRouter tokenManager;
    private final AppSharedPreferences appSharedPreferences;

    @Inject
    NetworkAuthorizationHelperImpl(NetworkHelper networkHelper, AccessTokenRouter tokenManager,
                                AppSharedPreferences appSharedPreferences)
    {
        this.networkHelper = networkHelper;
        this.tokenManager = tokenManager;
        this.appSharedPreferences = appSharedPreferences;
    }

    /**
     * Returns null for any auth type other than Device or User, and addAuthorizationHeader then
     * sends no header.
     */
    private String getAuthorizationToken(AuthType authType, String deviceId)
    {
        String authToken = null;
        if (authType == AuthType.Device)
        {
            authToken = appSharedPreferences.getDeviceAccessToken(deviceId);
        }
        else if (authType == AuthType.User)
        {
            authToken = appSharedPreferences.getUserAccessToken(deviceId);
        }
        return authToken;
    }

    /**
     * Follows referer links until it reaches a request that has none. A request with no referer is
     * its own root, and the argument must not be null.
     */
    private NetworkRequestReferer findRootRequest(NetworkRequestReferer request)
    {
        while (request.getRequest().getReferer() != null)
        {
            request = request.getRequest().getReferer();
        }
        return request;
    }
    /**
     * Reports whether the token now stored for the request's device and auth type differs from the
     * Authorization header already set on its connection, meaning the token was replaced after
     * this request was sent. The comparison includes the Bearer prefix and ignores case. It
     * returns false when the request or connection is missing, or on any exception.
     */
    private boolean isTokenOutdated(NetworkRequestReferer ref) {
        try
        {
            NetworkRequest origin_request = ref.getRequest();
            URLConnection connection = ref.getConnection();
            if(origin_request != null && connection != null)
            {
                String token_in_connection = getAuthorizationToken(ref.getRequest().getAuthType(), ref.getRequest().getDeviceId());
                String token_in_request    = connection.getRequestProperty("Authorization");
                if (!("Bearer " + token_in_connection).equalsIgnoreCase(token_in_request))
                    return true;
            }

        }catch (Exception e){
            Logger.logException("[NetworkAuthorizationHelper][isRetryNetworkRequestRequiredWithUpdatedToken] Exception occured", e);
        }
        return  false;
    }

    /**
     * Only requests that use User auth can count as not logged in. A User request for a device
     * without an IDP login is failed at once instead of refreshed.
     */
    private boolean isUserNotLoggedIn(NetworkRequestReferer ref) {
        NetworkRequest req = ref.getRequest();
        if( AuthType.User == req.getAuthType()) {
            boolean isIdpLogin = appSharedPreferences.isIdpLogin(req.getDeviceId());
            Logger.logDebugLong("[NetworkAuthorizationHelper][isUserRequestAndNotLoggedIn] isIDPLogin: " + isIdpLogin);
            return (!isIdpLogin);
        } else {
            return false;
        }
    }

    /**
     * Resends the same request with its own callback, since that request is the one that carried
     * the replaced token.
     */
    private void retryWithUpdatedToken(final NetworkRequestReferer ref){
        Logger.logWithName("[NetworkAuthorizationHelper][retryNetworkRequestWithUpdatedToken]"+
                " This API contains older access token,executing API with the updated token", "OlderTokenInAPI");
        networkHelper.performRequest(ref.getRequest(),ref.getCallback());
    }
    /**
     * Delivers the failure to the root callback with the root request attached, so the original
     * caller learns of it even when the failing request was an internal token refresh.
     */
    private void notifyFailure(final NetworkRequestReferer ref, final int errorCode){
        NetworkRequestReferer originRef = findRootRequest(ref);
        NetworkResponse response = new NetworkResponse();
        response.setRequest(originRef.getRequest());
        response.setErrorCode(errorCode);
        originRef.getCallback().onFailure(response);
    }
    /**
     * Re-enrolls the device when its refresh token is refused. On success the root request is
     * replayed: event-log uploads go through uploadEventLogs with their upload file, and every
     * other method goes through performRequest. On error, notifyFailure starts from the referer of
     * the refused request and walks up to its root.
     */
    @Override
    public void handleTokenRefreshExpiry(final NetworkRequestReferer ref)
    {
        tokenManager.reEnroll(ref, new TokenCallback()
        {
            @Override
            public void onSuccess(String accessToken, String refreshToken)
            {
                // reEnroll successful, re-execute the original request
                NetworkRequestReferer originalRequest = findRootRequest(ref);

                Logger.logDebugLong("[NetworkAuthorizationHelper][handleRefreshTokenExpiry] originalRequest: " + originalRequest.getRequest().getUrl());
                if ((HttpMethod.UPLOAD_EVENT_LOGS_POST.getValue()).equals(originalRequest.getRequest().getMethod().getValue()))
                {
                    networkHelper.uploadEventLogs(originalRequest.getRequest(), originalRequest.getCallback(), originalRequest.getRequest().getUploadFile());
                }
                else
                {
                    networkHelper.performRequest(originalRequest.getRequest(), originalRequest.getCallback());
                }
            }

            @Override
            public void onError(int errorCode)
            {
                Logger.logDebugLong("[NetworkAuthorizationHelper][handleRefreshTokenExpiry] onFailed with errorCode: " + errorCode);
                // Cannot recover from here, notify the failure to the origin caller
                notifyFailure(ref.getRequest().getReferer(), errorCode);
            }
        });
    }

    @Override
    public void handleTokenExpiry(final NetworkRequestReferer ref)
    {
        NetworkRequest req = ref.getRequest();

        // The counter lives on the request object, so each expiry for the same request increments
        // it. The first two expiries bring it to 1 and 2 and may still retry; the third brings it
        // to 3, which is above 2, so the request fails with HTTP 401.
        req.setRetryCount(req.getRetryCount() + 1);
        // check the number of retries for original request, only 2 retries allowed before failure
        if (req.getRetryCount() > 2 || isUserNotLoggedIn(ref)) {
            notifyFailure(ref, HttpURLConnection.HTTP_UNAUTHORIZED);
            return;
        }
        // Checked before the refresh-type branches: if the stored token changed since the request
        // was sent, resending is enough and no new refresh is started.
        if (isTokenOutdated(ref)) {
            retryWithUpdatedToken(ref);
            return;
        }
        //check if the token expired request was refresh device token
        if (req.getRequestType() == RequestType.DEVICE_REFRESH_TOKEN) {
            // the refresh token is refused: re-enroll and retrigger the original request
            handleTokenRefreshExpiry(ref);
            return;
        }

        //check if the token expired request was refresh user token
        if (req.getRequestType() == RequestType.USER_REFRESH_TOKEN) {
            //cannot refresh user token, notify the failure to the caller
            notifyFailure(ref, HttpURLConnection.HTTP_UNAUTHORIZED);
            return;
        }
        // call refreshToken on token manager to refresh the access token and call back
        tokenManager.refreshToken(ref,  new TokenCallback() {
            @Override
            public void onSuccess(String accessToken, String refreshToken)
            {
                // token refreshed, re-execute the original request
                NetworkRequestReferer originRequest = findRootRequest(ref);
                Logger.logDebugLong("[NetworkAuthorizationHelper][handleTokenExpiry] originalRequest: " + originRequest.getRequest().getUrl());
                if((HttpMethod.UPLOAD_EVENT_LOGS_POST.getValue()).equals(originRequest.getRequest().getMethod().getValue())) {
                    networkHelper.uploadEventLogs(originRequest.getRequest(), originRequest.getCallback(), originRequest.getRequest().getUploadFile());
                } else {
                    networkHelper.performRequest(originRequest.getRequest(), originRequest.getCallback());
                }
            }

            @Override
            public void onError(int errorCode) {
                // The failing ref itself goes to notifyFailure here, and its chain ends at the
                // same root callback.
                Logger.logDebugLong("[NetworkAuthorizationHelper][updateAccessToken] onFailed with errorCode: " + errorCode);
                // Cannot recover from here, notify the failure to the origin caller
                notifyFailure(ref, errorCode);
            }
        });
    }

    /**
     * Adds the header only when a token is stored; otherwise the connection is sent without an
     * Authorization header.
     */
    @Override
    public void addAuthorizationHeader(HttpURLConnection conn, String deviceId, AuthType authType)
    {
        String authToken = getAuthorizationToken(authType, deviceId);
        if (authToken != null)
        {
            conn.setRequestProperty("Authorization", "Bearer " + authToken);
        }
    }
}
