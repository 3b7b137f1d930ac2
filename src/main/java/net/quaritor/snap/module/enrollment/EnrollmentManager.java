package net.quaritor.snap.module.enrollment;

import android.app.Activity;

import com.google.inject.Inject;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import callbacks.LoginResultCallback;
import callbacks.UserTypeResultCallback;
import dialogs.UserAuthType;
import messaging.MessengerUtils;
import net.quaritor.snap.module.enrollment.utils.MsalLoginHelper;
import net.quaritor.snap.utils.SnapUtils;

/**
 * Drives an enrolment or a login from the login screens: the user type look-up
 * (EnrollmentUserTypeChecker), then the password screen, the Microsoft sign-in or the online
 * authentication (LoginHandler). Each step is told to the screens as a message carrying the
 * UserLoginData under "userLoginData".
 */
public class EnrollmentManager {
    private final EnrollmentUserTypeChecker userTypeChecker;
    private final LoginHandler loginHandler;
    private final MessengerUtils messengerUtils;
    private final ManageConfigManager manageConfigManager;
    private final MsalLoginHelper msalLoginHelper;
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    @Inject
    public EnrollmentManager(EnrollmentUserTypeChecker userTypeChecker, LoginHandler loginHandler,
                             MessengerUtils messengerUtils, ManageConfigManager manageConfigManager,
                             MsalLoginHelper msalLoginHelper) {
        this.userTypeChecker = userTypeChecker;
        this.loginHandler = loginHandler;
        this.messengerUtils = messengerUtils;
        this.manageConfigManager = manageConfigManager;
        this.msalLoginHelper = msalLoginHelper;
    }

    /** The screen that shows the PIN set-up and receives the results. */
    public void registerView(Activity activity) {
        setActivity(activity);
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        loginHandler.setLoginActivity(activityRef);
    }

    /** The enrolment id handed in by the managed configuration, or null. */
    public String getEnrollmentId() {
        return manageConfigManager.getEnrollmentId();
    }

    /** Looks the user (or enrolment id) up on the deployment, then takes the step its type asks for. */
    public void enroll(final UserLoginData userLoginData) {
        // A new tenant on this device (no device id yet) gets its own device id.
        if (userLoginData.getDeviceId() == null || userLoginData.getDeviceId().isEmpty()) {
            userLoginData.setDeviceId(SnapUtils.randomUuid());
        }
        send("VERIFY_USER_TYPE_STARTED", userLoginData);
        userTypeChecker.checkUserType(userLoginData, new UserTypeResultCallback() {
            @Override
            public void onSuccess(UserLoginData data) {
                send("VERIFY_USER_TYPE_SUCCESS", data);
                UserAuthType authType = data.getUserAuthType();
                if (authType == null || authType == UserAuthType.USER_NOT_ENROLLED) {
                    send("USER_TYPE_NOT_FOUND", data);
                } else if (authType == UserAuthType.USER_AZURE_AD_ENROLLED) {
                    loginWithMicrosoft(data);
                } else if (authType == UserAuthType.USER_ENROLLMENT_ID_ENROLLED && !data.isEnrollmentPasswordRequired()) {
                    data.setPassword("");
                    startEnrollment(data);
                } else {
                    send("MOVE_TO_PASSWORD_SCREEN", data);
                }
            }

            @Override
            public void onFailure(UserLoginData data) {
                send("VERIFY_USER_TYPE_FAILED", data);
            }
        });
    }

    /** Registers the device with the credentials in the login data. */
    public void startEnrollment(UserLoginData userLoginData) {
        loginHandler.login(userLoginData);
    }

    /** Logs the user of an enrolled tenant back in. */
    public void login(UserLoginData userLoginData) {
        loginHandler.login(userLoginData);
    }

    private void loginWithMicrosoft(UserLoginData userLoginData) {
        Activity activity = activityRef.get();
        if (activity == null) {
            send("AZURE_LOGIN_FAILED", userLoginData);
            return;
        }
        msalLoginHelper.performLogin(userLoginData, activity, new LoginResultCallback() {
            @Override
            public void onLoginSucceeded(UserLoginData data, String accountId) {
                startEnrollment(data);
            }

            @Override
            public void onLoginFailed(String reason, UserLoginData data) {
                send(MsalLoginHelper.RESULT_FAILED_MISMATCH_USERNAME.equals(reason)
                        ? "AZURE_LOGIN_FAILED_MISMATCH_USERNAME" : "AZURE_LOGIN_FAILED", data);
            }
        });
    }

    private void send(String action, UserLoginData userLoginData) {
        Map<String, Object> bundle = new ConcurrentHashMap<>();
        bundle.put("userLoginData", userLoginData);
        messengerUtils.sendMessage(action, bundle);
    }
}
