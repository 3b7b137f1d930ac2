package net.quaritor.snap.module.enrollment;

import android.widget.Toast;

import com.google.inject.Inject;

import dialogs.UserAuthType;

import registration.DeviceRegistrationManager;

import net.quaritor.snap.R;
import net.quaritor.snap.module.enrollment.utils.DeviceCredentialsHelper;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.enrollment.VerifyUserTypeOnlineWorkRequest;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.utils.UiHelper;

import callbacks.UserTypeCallback;

import callbacks.UserTypeResultCallback;

/**
 * Decides the user's auth type for a device. When the network is up it asks the server through a
 * queued work request. Otherwise it falls back to the data stored when this user previously
 * enrolled on the device.
 */
public class EnrollmentUserTypeChecker {

    private final DeviceRegistrationManager deviceRegistrationManager;
    private final GlobalSettingsManager globalSettingsManager;
    private final UiHelper uiHelper;
    private final DeviceCredentialsHelper usernameHelper;


    /**
     * Local class members
     */
    private UserLoginData currentUserLoginData;


    @Inject
    public EnrollmentUserTypeChecker(DeviceRegistrationManager deviceRegistrationManager, GlobalSettingsManager globalSettingsManager, UiHelper uiHelper, DeviceCredentialsHelper usernameHelper) {
        this.deviceRegistrationManager = deviceRegistrationManager;
        this.globalSettingsManager = globalSettingsManager;
        this.uiHelper = uiHelper;
        this.usernameHelper = usernameHelper;
    }

    /**
     * For a device that is already enrolled -
     * it compares the stored username of the device with the username entered by the user and checks the stored auth type from deviceRegistrationManager.
     * If both match, the stored authType and enrollmentPasswordRequired can be used.
     *
     * @param usernameOrEmail username entered by the user
     * @param enteredDeviceId device id entered by the user
     * @return true if the user is already enrolled for the device
     */
    private boolean isEnrolledUser(String enteredDeviceId, String usernameOrEmail) {
        /** check if user already enrolled for that device or not*/
        String storedUsername = usernameHelper.getDecryptedStoredKey(enteredDeviceId);

        // A null stored username means no user is stored for this device id, so the offline path
        // cannot succeed.
        if (storedUsername != null) {
            int userAuthIntType = deviceRegistrationManager.getUserAuthTypeValue(enteredDeviceId);
            // Both conditions are needed. The username must match exactly, including case, and the
            // stored auth type value must be at least USER_NORMAL_ENROLLED's value.
            if (storedUsername.equals(usernameOrEmail) && (userAuthIntType >= UserAuthType.USER_NORMAL_ENROLLED.toInt())) {
                return true;
            }
        }

        return false;
    }

    /**
     * These callbacks use the login data that was current when the request was submitted.
     * So each call updates its own login data.
     */
    private void verifyUserTypeOnline(final String deviceId, String username, final UserTypeResultCallback userTypeCheckCallback, String deploymentId) {
        final UserLoginData loginData = currentUserLoginData;
        WorkRequestData verifyUserTypeInputData = new WorkRequestData();
        verifyUserTypeInputData.put(Keys.Companion.getUsername(), username);
        verifyUserTypeInputData.put(Keys.Companion.getDeviceId(), deviceId);
        verifyUserTypeInputData.put(Keys.Companion.getDeploymentId(), deploymentId);
        verifyUserTypeInputData.put(Keys.Companion.getCallback(), new UserTypeCallback() {
            @Override
            public void onSuccess(final String username, final UserAuthType authType, boolean isEnrollmentPasswordRequired, boolean isMcManaged) {
                loginData.setUsername(username);
                loginData.setUserAuthType(authType);
                loginData.setEnrollmentPasswordRequired(isEnrollmentPasswordRequired);
                loginData.setMcManaged(isMcManaged);
                // The flag is also stored per device, so the offline branch of checkUserType can
                // read it back later.
                deviceRegistrationManager.setEnrollmentPasswordRequired(deviceId, isEnrollmentPasswordRequired);
                userTypeCheckCallback.onSuccess(loginData);
            }

            @Override
            public void onFailure() {
                uiHelper.showToastResource(R.string.some_err, Toast.LENGTH_SHORT);
                userTypeCheckCallback.onFailure(loginData);
            }
        });

        // The group name contains the device id, so checks for different devices go into separate
        // groups.
        TaskGroupRegistry.INSTANCE.submitToGroup(VerifyUserTypeOnlineWorkRequest.class, deviceId + "_VERIFY_USER_TYPE_ONLINE_TASK_GROUP", verifyUserTypeInputData, ParallelWorkRequestGroup.class);
    }


    /**
     * Verifies the user type (username and authType). When the network is available the user type is verified online,
     * otherwise the stored data of an already enrolled user is used. If neither is possible the failure callback is called.
     *
     * @param userLoginData         user login data containing information about usertype, username, email, password, etc
     * @param userTypeCheckCallback callback receiving the checked user login data
     */
    public void checkUserType(final UserLoginData userLoginData, final UserTypeResultCallback userTypeCheckCallback) {

        // This must be set before the online request is submitted, because its callbacks take
        // their login data from this field.
        currentUserLoginData = userLoginData;

        if (globalSettingsManager.isNetworkAvailable()) {
            verifyUserTypeOnline(userLoginData.getDeviceId(), userLoginData.getUsername(), userTypeCheckCallback, userLoginData.getDeploymentId());
        } else {
            if (isEnrolledUser(userLoginData.getDeviceId(), userLoginData.getUsername())) {
                // Offline, the auth type, the password flag and the password all come from what
                // was stored for this device id.
                userLoginData.setUserAuthType(UserAuthType.getUserAuthType(deviceRegistrationManager.getUserAuthTypeValue(userLoginData.getDeviceId())));
                userLoginData.setEnrollmentPasswordRequired(deviceRegistrationManager.isEnrollmentPasswordRequired(userLoginData.getDeviceId()));
                userLoginData.setPassword(usernameHelper.getDecryptedRegistrationKey(userLoginData.getDeviceId()));
                userTypeCheckCallback.onSuccess(userLoginData);
            } else {
                uiHelper.showToastResource(R.string.no_network_message, Toast.LENGTH_SHORT);
                userTypeCheckCallback.onFailure(userLoginData);
            }
        }
    }
}
