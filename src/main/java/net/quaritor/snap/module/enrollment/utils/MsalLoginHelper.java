/*
 * Signs in one expected user through the MSAL single-account client and reports the outcome to a
 * LoginResultCallback. performLogin stores the user data, activity and callback in fields, then
 * builds the client from a raw config resource. Once the client exists, an interactive sign-in
 * runs, and on success a silent token request follows for the same account and scopes. The silent
 * result is checked against the expected username, and the account is signed out on both silent
 * outcomes. Callbacks read the fields that performLogin sets, so performLogin must run before any
 * of them fire.
 */
package net.quaritor.snap.module.enrollment.utils;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.microsoft.identity.client.AcquireTokenSilentParameters;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.SilentAuthenticationCallback;
import com.microsoft.identity.client.exception.MsalException;

import java.util.Arrays;

import callbacks.LoginResultCallback;
import net.quaritor.snap.R;
import net.quaritor.snap.module.enrollment.UserLoginData;
import net.quaritor.snap.utils.Logger;

public class MsalLoginHelper {

    /**
     * Set by performLogin and read later by signIn, which needs a live activity to show the
     * interactive screen.
     */
    private Activity activity;
    /**
     * Assigned only in the creation listener's onCreated, so it stays null until the client has
     * been built.
     */
    private ISingleAccountPublicClientApplication msalApplication;
    /**
     * Holds the account from the interactive result; acquireTokenSilently reads both the account
     * and its authority from it.
     */
    private IAccount account;
    /**
     * The expected user, passed back unchanged in every success or failure report.
     */
    private UserLoginData userLoginData;

    private LoginResultCallback loginCallback;

    /**
     * The same two scopes are used for the interactive sign-in and the silent request, so the
     * silent token covers what the user consented to.
     */
    private final String[] scopes = {"user.read", "user.readwrite"};

    /**
     * Reported when the MSAL client cannot be created, before any sign-in is attempted.
     */
    public static final String RESULT_FAILED = "ON_FAILED";

    /**
     * Reported when the user cancels the interactive screen.
     */
    public static final String RESULT_CANCELLED = "ON_CANCELLED";
    /**
     * Reported when either the interactive or the silent token request ends in an MsalException.
     */
    public static final String RESULT_FAILED_NO_TOKEN_FOUND = "ON_FAILED_NO_TOKEN_FOUND";

    public static final String RESULT_FAILED_MISMATCH_USERNAME = "ON_FAILED_MISMATCH_USERNAME";

    public MsalLoginHelper() {

    }

    /**
     * Runs only from the interactive onSuccess, after account is set; calling it earlier would
     * dereference a null account.
     */
    private void acquireTokenSilently() {
        AcquireTokenSilentParameters.Builder builder = new AcquireTokenSilentParameters.Builder();
        builder.forAccount(account);
        builder.fromAuthority(account.getAuthority());
        builder.withCallback(createSilentCallback());
        // Forces a network refresh rather than returning the token the interactive step just
        // cached.
        builder.forceRefresh(true);
        builder.withScopes(Arrays.asList(scopes));
        AcquireTokenSilentParameters silentParameters = builder.build();
        msalApplication.acquireTokenSilentAsync(silentParameters);
    }

    private AuthenticationCallback createInteractiveCallback() {
        return new AuthenticationCallback() {

            @Override
            public void onCancel() {
                Logger.debug("[MSALLoginHelper][getAuthInteractiveCallback] User cancelled login.");
                // Ends the attempt; no silent request or sign-out follows a cancel.
                loginCallback.onLoginFailed(RESULT_CANCELLED, userLoginData);
            }

            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                Logger.debug("Successfully authenticated");
                // Logs only whether the id_token claim exists, not its value.
                Logger.debug("ID Token present: " + (authenticationResult.getAccount().getClaims().get("id_token") != null));

                /* Store the account */
                account = authenticationResult.getAccount();

                /* Call acquireTokenSilent for silent tokens */
                acquireTokenSilently();
            }

            @Override
            public void onError(MsalException exception) {

                /* Failed to acquireToken */
                Logger.error("[MSALLoginHelper][getAuthInteractiveCallback] Authentication failed: " + "errorCode:" + exception.getErrorCode() + " msg:" + exception.getMessage(), exception);

                // An interactive failure goes straight to the callback without a silent request or
                // sign-out.
                loginCallback.onLoginFailed(RESULT_FAILED_NO_TOKEN_FOUND, userLoginData);
            }
        };
    }

    /**
     * Callback for the silent token request; checks that the signed-in user matches the expected username.
     */
    private SilentAuthenticationCallback createSilentCallback() {
        return new SilentAuthenticationCallback() {

            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {

                Logger.debug("[MSALLoginHelper][getAuthSilentCallback] Authentication success username:" + authenticationResult.getAccount().getUsername() + " idToken present:" + (authenticationResult.getAccount().getIdToken() != null));

                authenticationResult.getAccessToken();
                authenticationResult.getAccount().getIdToken();
                authenticationResult.getAccount().getUsername();
                authenticationResult.getAccount().getId();

                // Sign-out runs before the result is reported, so the account is cleared whatever
                // the outcome; its own success or failure only reaches the log.
                signOut();

                // This local variable shadows the account field and holds the freshly refreshed
                // account.
                IAccount account = authenticationResult.getAccount();
                if (authenticationResult.getAccessToken() != null) {

                    // Compares without regard to case, so "ABC" and "abc" count as the same user.
                    if (account.getUsername().equalsIgnoreCase(userLoginData.getUsername())) {
                        // On a match, the account id is handed back along with the original user
                        // data.
                        loginCallback.onLoginSucceeded(userLoginData, account.getId());
                    } else {
                        loginCallback.onLoginFailed(RESULT_FAILED_MISMATCH_USERNAME, userLoginData);
                    }
                }
            }

            @Override
            public void onError(MsalException authenticationException) {

                Logger.error("[MSALLoginHelper][getAuthSilentCallback] Authentication failed errorCode:" + authenticationException.getErrorCode() + " msg:" + authenticationException.getMessage(), authenticationException);

                signOut();

                loginCallback.onLoginFailed(RESULT_FAILED_NO_TOKEN_FOUND, userLoginData);
            }
        };
    }

    /**
     * Passes a null login hint, so the user picks the account on the MSAL screen; the result goes
     * to the interactive callback.
     */
    private void signIn() {
        msalApplication.signIn(activity, null, scopes, createInteractiveCallback());
    }

    private void signOut() {

        msalApplication.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
            @Override
            public void onSignOut() {
                Logger.debug("[MSALLoginHelper][signOut] sign out success");
            }

            @Override
            public void onError(@NonNull MsalException exception) {
                Logger.error("[MSALLoginHelper][signOut] sign out failed errorCode:" + exception.getErrorCode() + " msg:" + exception.getMessage(), exception);
            }
        });
    }

    /**
     * Each call overwrites the stored fields, so only one login should be in progress per helper
     * at a time.
     */
    public void performLogin(UserLoginData userLoginData,
                             Activity activity,
                             LoginResultCallback loginCallback) {

        this.userLoginData = userLoginData;
        this.activity = activity;
        this.loginCallback = loginCallback;
        IPublicClientApplication.ISingleAccountApplicationCreatedListener authCreateListener = new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
            @Override
            public void onCreated(ISingleAccountPublicClientApplication application) {
                msalApplication = application;
                signIn();
            }

            @Override
            public void onError(MsalException exception) {
                // The creation failure is logged at warn level without the exception object.
                Logger.warn("[MSALLoginHelper][performLogin]Authentication failed errorCode:" + exception.getErrorCode() + " msg:" + exception.getMessage());
                loginCallback.onLoginFailed(RESULT_FAILED, userLoginData);
            }
        };
        // Client creation reports back through authCreateListener, which then starts signIn.
        PublicClientApplication.createSingleAccountPublicClientApplication(activity,
                R.raw.auth_config_single_account, authCreateListener);
    }
}
