/*
 * Gives a held token straight back when one exists for the device and no refresh is forced;
 * otherwise it sends a GET without a progress display. The answer body is parsed twice, first as
 * an ApiResponse and then its Data as the token. A usable token is stored in the map before the
 * callback gets it. Success and failure both answer through onTokenFetch, with error code 0 on
 * success.
 */
package net.quaritor.snap.module.datasyncengine.s3executors.aws;

import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.aws.ApiResponse;
import app.aws.CognitoToken;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import callbacks.TokenFetchCallback;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;
import preferences.AppSharedPreferences;

/**
 * Gets the Cognito token an S3 transfer of a tenant (device) runs with, from the tenant's data-sync
 * server ({baseUrl}getAwsToken, an ApiResponse whose Data is the CognitoToken as JSON). A token is
 * kept per tenant and reused until a caller forces a new one (after a transfer failed on it).
 */
public class AwsTokenHelper {
    private final NetworkHelper networkHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final GsonHelper gsonHelper;
    /**
     * Keyed by device id; a new token replaces the old entry, and a failed fetch leaves the old
     * entry in place.
     */
    private final Map<String, CognitoToken> tokens = new ConcurrentHashMap<>();

    @Inject
    AwsTokenHelper(NetworkHelper networkHelper, AppSharedPreferences appSharedPreferences, GsonHelper gsonHelper) {
        this.networkHelper = networkHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.gsonHelper = gsonHelper;
    }

    public void fetchToken(String deviceId, boolean forceFetch, TokenFetchCallback callback) {
        CognitoToken known = tokens.get(deviceId);
        if (known != null && !forceFetch) {
            callback.onTokenFetch(true, known, 0);
            return;
        }
        NetworkRequest request = new NetworkRequest();
        request.setMethod(HttpMethod.GET);
        request.setUrl(appSharedPreferences.getBaseUrl(deviceId) + "getAwsToken");
        request.setDeviceId(deviceId);
        request.setShowProgress(false);
        networkHelper.sendRequest(request, new NetworkCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                ApiResponse apiResponse = gsonHelper.fromJson(response.getBody(), ApiResponse.class);
                // The token is null when the body does not parse, the answer is not successful, or
                // Data is missing.
                CognitoToken token = apiResponse == null || !apiResponse.isSuccessful() || apiResponse.getData() == null
                        ? null : gsonHelper.fromJson(apiResponse.getData(), CognitoToken.class);
                if (token == null) {
                    // The callback gets an empty CognitoToken, not null, together with code 1238.
                    callback.onTokenFetch(false, new CognitoToken(), 1238);
                } else {
                    tokens.put(deviceId, token);
                    callback.onTokenFetch(true, token, 0);
                }
            }

            @Override
            public void onFailure(NetworkResponse response) {
                // The HTTP status code is handed on as the error code; a caller such as
                // S3UploadExecutor turns 0 into 1238.
                callback.onTokenFetch(false, new CognitoToken(), response.getStatusCode());
            }
        });
    }
}
