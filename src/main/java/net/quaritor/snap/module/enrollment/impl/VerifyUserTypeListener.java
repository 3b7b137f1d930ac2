/*
 * Parses the reply of the online user type check and passes the auth type, the enrollment password
 * requirement and the managed flag to a UserTypeCallback, together with the username given at
 * construction.
 */
package net.quaritor.snap.module.enrollment.impl;

import app.network.NetworkResponse;

import dialogs.UserAuthType;

import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.UserTypeCallback;

public class VerifyUserTypeListener implements NetworkCallback {
    private final GsonHelper gsonHelper;
    private final UserTypeCallback callback;
    private final String username;


    public VerifyUserTypeListener(GsonHelper gsonHelper,UserTypeCallback callback, String username) {
        this.gsonHelper = gsonHelper;
        this.callback = callback;
        this.username = username;
    }

    @Override
    public void onFailure(NetworkResponse res) {
        callback.onFailure();
        Logger.logError("[VerifyUserTypeNetworkListener][onFailure]" + res.getBody() + " " + res.getErrorMessage());
    }

    @Override
    public void onSuccess(final NetworkResponse res) {
        final String response = res.getBody();
        Logger.logDebug("[VerifyUserTypeNetworkListener][onSuccess]" + response);

        // Defaults used when the body lacks a field: -1 for the auth type id, and false for both
        // flags.
        int userAuthTypeInt = -1;
        boolean isEnrollmentPasswordRequired = false;
        boolean isMcManaged = false;

        // Fields are read in order, and the first missing or mistyped one stops parsing, so a body
        // without AuthTypeId keeps all three defaults.
        try {
            JSONObject jsonObject = gsonHelper.toJsonObject(response);
            userAuthTypeInt = jsonObject.getInt("AuthTypeId");
            isEnrollmentPasswordRequired = jsonObject.getBoolean("EnrollmentPasswordRequired");
            isMcManaged = jsonObject.getBoolean("IsMcManaged");
        } catch (JSONException e) {
            Logger.logException("[VerifyUserTypeNetworkListener][onSuccess]", e);
        }

        UserAuthType userAuthType = UserAuthType.getUserAuthType(userAuthTypeInt);

        // Parse errors are only logged, so onSuccess is still called, in that case with the
        // defaults.
        callback.onSuccess(username, userAuthType, isEnrollmentPasswordRequired, isMcManaged);
    }
}
