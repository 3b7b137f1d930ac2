/*
 * Turns the network result of an online enrollment request into messenger broadcasts or a hand-off
 * to the enrollment success handler. Login data is cached by username through cacheUserLoginData
 * before the response comes back, and each response is matched to it by reading "UserName" from
 * the original request body. A failed or unmatched response sends ONLINE_AUTHENTICATION_FAILED,
 * then ONLINE_AUTHENTICATION_COMPLETED, and fires the enrollment failure callback. A successful
 * EnrollResponse passes its access code, the login data and the activity reference from
 * setLoginActivity to the success handler.
 */
package net.quaritor.snap.module.enrollment.impl;

import app.network.NetworkResponse;

import agent.enrollment.EnrollResponse;

import messaging.MessengerUtils;

import android.app.Activity;

import com.google.inject.Inject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.model.ErrorResponse;
import net.quaritor.snap.module.enrollment.EnrollmentSuccessHandler;
import net.quaritor.snap.module.enrollment.UserLoginData;
import net.quaritor.snap.module.lockdown.utils.MCCallbacksHandler;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.Logger;

public class OnlineAuthenticationListener implements NetworkCallback {
    /**
     * Injected class members
     */
    @Inject
    private EnrollmentSuccessHandler enrollmentSuccessHandler;
    private final GsonHelper gsonHelper;
    private final MessengerUtils messengerUtils;
    private final MCCallbacksHandler mcCallbacksHandler;
    private WeakReference<Activity> loginActivity;


    /**
     * Keyed by UserLoginData.getUsername(). A later entry with the same username replaces the
     * earlier one.
     */
    HashMap<String, UserLoginData> userLoginDataMap = new HashMap<>();

    @Inject
    public OnlineAuthenticationListener(GsonHelper gsonHelper, MessengerUtils messengerUtils, MCCallbacksHandler mcCallbacksHandler) {
        this.gsonHelper = gsonHelper;
        this.messengerUtils = messengerUtils;
        this.mcCallbacksHandler = mcCallbacksHandler;
    }

    /**
     * Parses the request body as a generic map and looks up its "UserName" value. The result is
     * null when nothing was cached under exactly that value.
     */
    private UserLoginData findUserLoginData(NetworkResponse res) {
        String requestBodyJson = res.getRequest().getBody();

        Map<String, Object> jsonMap = gsonHelper.fromJson(requestBodyJson, Map.class);
        Object modifiedUserName = jsonMap.get("UserName");

        return userLoginDataMap.get(modifiedUserName);
    }

    /**
     * Kept as given and forwarded to the success handler. It stays null until this is called.
     */
    public void setLoginActivity(WeakReference<Activity> loginActivity) {
        this.loginActivity = loginActivity;
    }

    /**
     * The username here must equal the "UserName" the request body sends, or findUserLoginData
     * cannot match the response.
     */
    public void cacheUserLoginData(UserLoginData userLoginData) {
        userLoginDataMap.put(userLoginData.getUsername(), userLoginData);
        // Only the cached usernames are logged, the login data holds the password
        Logger.logDebug("stringUserLoginDataHashMap " + gsonHelper.toJson(userLoginDataMap.keySet()));
    }

    @Override
    public void onFailure(NetworkResponse res) {

        UserLoginData userLoginData = findUserLoginData(res);

        Logger.logWithName(String.format("Device enrollment has been failed; Reasons=%s", res.getBody()), "EnrollmentFailure");
        Logger.logError("[OnlineAuthenticationNetworkListener][onFailure]res:" + res.getBody());

        Map<String, Object> bundle = new ConcurrentHashMap<>();
        // ConcurrentHashMap rejects null values, so the login data is only put when cached login
        // data matched.
        if (userLoginData != null) {
            bundle.put("userLoginData", userLoginData);
        }

        // The raw response body serves as both error data and message, and the response status
        // code serves as the code.
        ErrorResponse enrollError = new ErrorResponse();
        enrollError.setCode(res.getStatusCode());
        enrollError.setErrorData(res.getBody());
        enrollError.setMessage(res.getBody());

        bundle.put("enrollError", enrollError);

        // FAILED is sent before COMPLETED, and both carry the same bundle.
        messengerUtils.sendMessage("ONLINE_AUTHENTICATION_FAILED", bundle);
        messengerUtils.sendMessage("ONLINE_AUTHENTICATION_COMPLETED", bundle);
        mcCallbacksHandler.sendSnapAgentEnrollmentFailureCallback();
    }

    @Override
    public void onSuccess(NetworkResponse res) {

        UserLoginData userLoginData = findUserLoginData(res);
        // An unmatched response is routed through onFailure, so listeners still get both messages
        // and the failure callback.
        if (userLoginData == null) {
            onFailure(res);
            return;
        }

        // Tenant and device names are copied even when enrollment did not succeed, so the failure
        // bundle below carries them too.
        EnrollResponse enrollResponse = gsonHelper.fromJson(res.getBody(), EnrollResponse.class);
        if (enrollResponse != null) {
            userLoginData.setTenantName(enrollResponse.getTenantName());
            userLoginData.setDeviceName(enrollResponse.getDeviceName());
        }

        // For auto-enroll, the hide-dialog message goes out before either the success handling or
        // the failure messages.
        if (userLoginData.isAutoEnroll()) {
            Map<String, Object> bundle = new ConcurrentHashMap<>();
            bundle.put("userLoginData", userLoginData);
            messengerUtils.sendMessage("HIDE_LOGIN_PROGRESS_DIALOG", bundle);
        }

        // A body that parses to null counts as a failure, and its bundle then has userLoginData
        // but no enrollError.
        if (enrollResponse != null && enrollResponse.isSuccess()) {

            enrollmentSuccessHandler.onEnrollmentSuccess(enrollResponse.getAccessCode(), userLoginData, loginActivity);

        } else {
            Map<String, Object> bundle = new ConcurrentHashMap<>();
            if (enrollResponse != null) {
                bundle.put("enrollError", enrollResponse.getError());
                if (enrollResponse.getTenantName() != null) {
                    userLoginData.setTenantName(enrollResponse.getTenantName());
                }
            }

            // Here the failure callback fires before the messages, while onFailure fires it after
            // them.
            mcCallbacksHandler.sendSnapAgentEnrollmentFailureCallback();
            bundle.put("userLoginData", userLoginData);
            messengerUtils.sendMessage("ONLINE_AUTHENTICATION_FAILED", bundle);
            messengerUtils.sendMessage("ONLINE_AUTHENTICATION_COMPLETED", bundle);

        }
    }
}
