package registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

import app.network.AuthType;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import net.quaritor.snap.module.deployment.DeploymentInfoProvider;
import net.quaritor.snap.module.enrollment.UserLoginData;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.PreferenceUtils;

/**
 * A tenant's (device id's) registration: registers the device with the deployment's enrolment
 * service and keeps, in the tenant's preferences, what the registration and the logins leave
 * behind: the encrypted user name, password and device name, the user's auth type and the
 * blocked / archived / deactivated states the server reported. Values are stored as the callers
 * hand them (the credentials come encrypted from LoginCredentialStorage).
 */
@Singleton
public class DeviceRegistrationManager {
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_DEVICE_NAME = "deviceName";
    private static final String KEY_ENROLLMENT_ID = "enrollmentId";
    private static final String KEY_DEPLOYMENT_ID = "KEY_DEPLOYMENT_ID";
    private static final String KEY_USER_AUTH_TYPE = "userAuthType";
    private static final String KEY_PASSWORD_REQUIRED = "enrollmentPasswordRequired";
    private static final String KEY_BLOCKED = "isBlocked";
    private static final String KEY_ARCHIVED = "isTenantArchived";
    private static final String KEY_DEACTIVATED = "isDeviceDeactivated";
    private static final String KEY_WIPED = "isWiped";
    private static final String KEY_PIN_RESET = "pinResetStatus";
    private static final String KEY_SUPPORT_EMAIL = "supportEmail";
    private static final String KEY_PLAY_STORE_ACCOUNT = "playStoreAccount";
    private static final String KEY_ANALYTICS_OPT_OUT = "analyticsOptOut";

    private final Context context;
    private final NetworkHelper networkHelper;
    private final GsonHelper gsonHelper;
    private final DeploymentInfoProvider deploymentInfoProvider;

    @Inject
    public DeviceRegistrationManager(Context context, NetworkHelper networkHelper, GsonHelper gsonHelper,
                                     DeploymentInfoProvider deploymentInfoProvider) {
        this.context = context;
        this.networkHelper = networkHelper;
        this.gsonHelper = gsonHelper;
        this.deploymentInfoProvider = deploymentInfoProvider;
    }

    private SharedPreferences store(String deviceId) {
        return PreferenceUtils.getPreferences(context, deviceId);
    }

    /**
     * Registers the device under the login data's user name (an enrolment id or a user) and
     * password; the answer (agent.enrollment.EnrollResponse with its AccessCode) goes to callback.
     */
    public void register(UserLoginData userLoginData, int versionCode, NetworkCallback callback) {
        Map<String, String> body = new HashMap<>();
        body.put("UserName", userLoginData.getUsername());
        body.put("Password", userLoginData.getPassword() == null ? "" : userLoginData.getPassword());
        body.put("DeviceId", userLoginData.getDeviceId());
        body.put("DeviceName", userLoginData.getDeviceName() == null ? Build.MODEL : userLoginData.getDeviceName());
        NetworkRequest request = new NetworkRequest();
        request.setDeviceId(userLoginData.getDeviceId());
        request.setAuthType(AuthType.None);
        request.setMethod(HttpMethod.POST);
        request.addHeader("BuildVersion", String.valueOf(versionCode));
        request.setUrl(deploymentInfoProvider.getEnrollmentUrl(userLoginData.getDeploymentId()) + "/v1/enroll/agent/register");
        request.setBody(gsonHelper.toJson(body));
        networkHelper.post(request, callback);
    }

    public void saveUsername(String encryptedUsername, String deviceId) {
        store(deviceId).edit().putString(KEY_USER_NAME, encryptedUsername).apply();
    }

    public void savePassword(String encryptedPassword, String deviceId) {
        store(deviceId).edit().putString(KEY_PASSWORD, encryptedPassword).apply();
    }

    public void saveDeviceName(String encryptedDeviceName, String deviceId) {
        store(deviceId).edit().putString(KEY_DEVICE_NAME, encryptedDeviceName).apply();
    }

    /** The encrypted user name. */
    public String getUsername(String deviceId) {
        return store(deviceId).getString(KEY_USER_NAME, null);
    }

    public String getUserName(String deviceId) {
        return getUsername(deviceId);
    }

    /** The encrypted user name the device was registered under (null: not registered). */
    public String getStoredKey(String deviceId) {
        return getUsername(deviceId);
    }

    /** The encrypted password of the registration. */
    public String getPassword(String deviceId) {
        return store(deviceId).getString(KEY_PASSWORD, null);
    }

    public String getRegistrationKey(String deviceId) {
        return getPassword(deviceId);
    }

    public String getSecretKey(String deviceId) {
        return getPassword(deviceId);
    }

    /** The encrypted device name. */
    public String getDeviceName(String deviceId) {
        return store(deviceId).getString(KEY_DEVICE_NAME, null);
    }

    /** What is stored of the device's registration (its encrypted user name), or null. */
    public String getDeviceRegistration(String deviceId) {
        return getStoredKey(deviceId);
    }

    public String getRegistration(String deviceId) {
        return getStoredKey(deviceId);
    }

    public String getRegisteredDevice(String deviceId) {
        return getStoredKey(deviceId);
    }

    /** Whether the device holds an enrolment id (an enrolment-id registration needs no password). */
    public boolean isRegistered(String deviceId) {
        return getEnrollmentId(deviceId) != null;
    }

    public String getEnrollmentId(String deviceId) {
        return store(deviceId).getString(KEY_ENROLLMENT_ID, null);
    }

    public String getDeploymentId(String deviceId) {
        return store(deviceId).getString(KEY_DEPLOYMENT_ID, null);
    }

    /** UserAuthType's int of the tenant's user. */
    public int getUserAuthTypeValue(String deviceId) {
        return store(deviceId).getInt(KEY_USER_AUTH_TYPE, 0);
    }

    public int getUserAuthType(String deviceId) {
        return getUserAuthTypeValue(deviceId);
    }

    public int getAuthType(String deviceId) {
        return getUserAuthTypeValue(deviceId);
    }

    public boolean isEnrollmentPasswordRequired(String deviceId) {
        return store(deviceId).getBoolean(KEY_PASSWORD_REQUIRED, false);
    }

    public void setEnrollmentPasswordRequired(String deviceId, boolean required) {
        store(deviceId).edit().putBoolean(KEY_PASSWORD_REQUIRED, required).apply();
    }

    public boolean isDeviceBlocked(String deviceId) {
        return store(deviceId).getBoolean(KEY_BLOCKED, false);
    }

    public boolean isAccountBlocked(String deviceId) {
        return isDeviceBlocked(deviceId);
    }

    public void setDeviceBlocked(boolean blocked, String deviceId) {
        store(deviceId).edit().putBoolean(KEY_BLOCKED, blocked).apply();
    }

    public boolean isTenantArchived(String deviceId) {
        return store(deviceId).getBoolean(KEY_ARCHIVED, false);
    }

    public void setTenantArchived(boolean archived, String deviceId) {
        store(deviceId).edit().putBoolean(KEY_ARCHIVED, archived).apply();
    }

    public void markDeviceArchived(boolean archived, String deviceId) {
        setTenantArchived(archived, deviceId);
    }

    public boolean isDeviceDeactivated(String deviceId) {
        return store(deviceId).getBoolean(KEY_DEACTIVATED, false);
    }

    public void markDeviceDeactivated(boolean deactivated, String deviceId) {
        store(deviceId).edit().putBoolean(KEY_DEACTIVATED, deactivated).apply();
    }

    public boolean isDeviceWiped(String deviceId) {
        return store(deviceId).getBoolean(KEY_WIPED, false);
    }

    /** Whether the catalogue's sync toast stays hidden: an archived, deactivated or wiped tenant has its own alert. */
    public boolean isSyncToastSuppressed(String deviceId) {
        return isTenantArchived(deviceId) || isDeviceDeactivated(deviceId) || isDeviceWiped(deviceId);
    }

    /** Sets (or, with null once a new PIN is set, clears) the tenant's pending PIN reset. */
    public void updateRegistration(String pinResetStatus, String deviceId) {
        store(deviceId).edit().putString(KEY_PIN_RESET, pinResetStatus).apply();
    }

    public void updatePinResetStatus(String pinResetStatus, String deviceId) {
        updateRegistration(pinResetStatus, deviceId);
    }

    public void saveSupportEmail(String encryptedSupportEmail, String deviceId) {
        store(deviceId).edit().putString(KEY_SUPPORT_EMAIL, encryptedSupportEmail).apply();
    }

    public String getEncryptedSupportEmail(String deviceId) {
        return store(deviceId).getString(KEY_SUPPORT_EMAIL, null);
    }

    /** PinFragment's forgot-PIN dialog shows the support address under this name. */
    public String getEncryptedPin(String deviceId) {
        return getEncryptedSupportEmail(deviceId);
    }

    public void setPlayStoreAccount(boolean playStoreAccount, String deviceId) {
        store(deviceId).edit().putBoolean(KEY_PLAY_STORE_ACCOUNT, playStoreAccount).apply();
    }

    public void setAnalyticsOptOut(boolean optOut, String deviceId) {
        store(deviceId).edit().putBoolean(KEY_ANALYTICS_OPT_OUT, optOut).apply();
    }
}
