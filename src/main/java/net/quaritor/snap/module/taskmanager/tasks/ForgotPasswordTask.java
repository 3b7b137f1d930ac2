/*
 * Sends a forgot-password request for one email address and reports the outcome to a callback
 * supplied by the caller. doInBackground serialises a one-entry map through the Gson helper and
 * posts it to the auth URL of the given deployment through the network helper. The outcome arrives
 * through an anonymous network callback: failure maps to onError, and success maps to onResponse
 * with the body and the retry flag.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.network.NetworkRequest;
import app.network.NetworkResponse;
import net.quaritor.snap.module.deployment.DeploymentInfoProvider;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;
import callbacks.ForgotPasswordCallback;

public class ForgotPasswordTask extends BackgroundTask<Void> {
    private static final String EMAIL_ID_KEY = "EmailId";
    private final String emailId;
    private final boolean isRetry;
    private final DeploymentInfoProvider deploymentUrlUtils;
    private final GsonHelper gsonHelper;
    private final NetworkHelper networkHelper;
    private final ForgotPasswordCallback passwordResetApiCallback;
    private final String deploymentId;

    public ForgotPasswordTask(GsonHelper gsonHelper, NetworkHelper networkHelper, DeploymentInfoProvider deploymentUrlUtils, String emailId, boolean isRetry, ForgotPasswordCallback passwordResetApiCallback, String deploymentId) {
        this.gsonHelper = gsonHelper;
        this.networkHelper = networkHelper;
        this.deploymentUrlUtils = deploymentUrlUtils;
        this.emailId = emailId;
        this.isRetry = isRetry;
        this.passwordResetApiCallback = passwordResetApiCallback;
        this.deploymentId = deploymentId;
    }

    @Override
    protected Void doInBackground() {

        // isRetry plays no part in building the request; it is only handed back with the response
        // body on success.
        NetworkCallback forgotPasswordApiCallback = new NetworkCallback() {
            @Override
            public void onFailure(NetworkResponse result) {
               passwordResetApiCallback.onError();
            }

            @Override
            public void onSuccess(NetworkResponse result) {
                passwordResetApiCallback.onResponse(result.getBody(), isRetry);
            }
        };
        // The body carries a single EmailId entry. ConcurrentHashMap rejects null values, so a
        // null emailId throws NullPointerException here.
        Map<String, Object> data = new ConcurrentHashMap<>();
        data.put(EMAIL_ID_KEY, emailId);

        NetworkRequest forgotPasswordRequest = new NetworkRequest();

        // No separator is added: an auth URL "x" gives "x/v1/mobileUser/forgotPassword".
        forgotPasswordRequest.setUrl(deploymentUrlUtils.getAuthUrl(deploymentId) + "/v1/mobileUser/forgotPassword");
        forgotPasswordRequest.setBody(gsonHelper.toJson(data));

        networkHelper.post(forgotPasswordRequest, forgotPasswordApiCallback);
        return null;
    }


}
