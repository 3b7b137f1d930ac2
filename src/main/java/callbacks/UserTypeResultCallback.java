package callbacks;

import net.quaritor.snap.module.enrollment.UserLoginData;

/** The login data once its user type was checked (online, or offline from what was stored). */
public interface UserTypeResultCallback {
    void onSuccess(UserLoginData userLoginData);

    void onFailure(UserLoginData userLoginData);
}
