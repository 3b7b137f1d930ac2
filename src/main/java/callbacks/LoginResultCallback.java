package callbacks;

import net.quaritor.snap.module.enrollment.UserLoginData;

/** The outcome of an interactive (Microsoft Entra) sign-in: the account id, or a MsalLoginHelper.RESULT_* reason. */
public interface LoginResultCallback {
    void onLoginSucceeded(UserLoginData userLoginData, String accountId);

    void onLoginFailed(String reason, UserLoginData userLoginData);
}
