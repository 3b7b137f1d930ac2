/*
 * Routes a login attempt either to online authentication or to an offline check, and reports every
 * outcome as a named message through MessengerUtils with the UserLoginData in a bundle. login
 * takes the online path when global settings are ready. That path submits an
 * OnlineAuthenticationWorkRequest whose listener first receives the activity reference and the
 * login data. Offline, handleLoginResult compares the password with the device's decrypted
 * registration key, checks blocked and archived states, stores credentials and applies PIN
 * settings. setLoginActivity belongs before login: without an activity, the offline path skips key
 * decryption and PIN handling, and the online listener is given a null reference.
 */
package net.quaritor.snap.module.enrollment;

import android.app.Activity;
import android.content.Context;

import com.google.inject.Inject;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import messaging.MessengerUtils;
import registration.DeviceRegistrationManager;
import net.quaritor.snap.model.PinSettings;
import net.quaritor.snap.module.enrollment.impl.OnlineAuthenticationListener;
import net.quaritor.snap.module.enrollment.utils.DeviceCredentialsHelper;
import net.quaritor.snap.module.enrollment.utils.LoginCredentialStorage;
import net.quaritor.snap.module.enrollment.utils.PinSetupHelper;
import net.quaritor.snap.module.lockdown.utils.MCCallbacksHandler;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.enrollment.OnlineAuthenticationWorkRequest;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.utils.CryptoUtils;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;

import callbacks.PinSetupCallback;

public class LoginHandler  {
    private final GlobalSettingsManager globalSettingsManager;
    private final DeviceRegistrationManager deviceRegistrationManager;
    private final PinSetupHelper pinRequestsHelper;
    private final MessengerUtils messengerUtils;
    private final DeviceCredentialsHelper usernameHelper;
    private final LoginCredentialStorage loginCredentialStorageHelper;
    private final OnlineAuthenticationListener onlineAuthenticationNetworkListener;
    private final Context context;
    /**
     * Held weakly so this handler does not keep the activity alive; it is null until
     * setLoginActivity is called, and get() can return null once the activity is gone.
     */
    private WeakReference<Activity> activityRef;

    @Inject
    public LoginHandler(GlobalSettingsManager globalSettingsManager,
                        DeviceRegistrationManager deviceRegistrationManager,
                        PinSetupHelper pinRequestsHelper,
                        MessengerUtils messengerUtils,
                        DeviceCredentialsHelper usernameHelper,
                        LoginCredentialStorage loginCredentialStorageHelper,
                        OnlineAuthenticationListener onlineAuthenticationNetworkListener,
                        Context context,
                        MCCallbacksHandler mcCallbacksHandler) {
        this.globalSettingsManager = globalSettingsManager;
        this.deviceRegistrationManager = deviceRegistrationManager;
        this.pinRequestsHelper = pinRequestsHelper;
        this.messengerUtils = messengerUtils;
        this.usernameHelper = usernameHelper;
        this.loginCredentialStorageHelper = loginCredentialStorageHelper;
        this.onlineAuthenticationNetworkListener = onlineAuthenticationNetworkListener;
        this.context = context;
    }

    // Offline login: the password is checked against the locally stored registration key
    private void handleLoginResult(UserLoginData userLoginData) {
        // Without a stored registration the offline check cannot run, so the no-internet failure
        // is reported and nothing else happens.
        if (this.deviceRegistrationManager.getDeviceRegistration(userLoginData.getDeviceId()) == null) {
            Map<String, Object> bundle = new ConcurrentHashMap<>();
            bundle.put("userLoginData", userLoginData);
            this.messengerUtils.sendMessage("AUTHENTICATION_FAILED_NO_INTERNET", bundle);
            return;
        }
        String registrationKey = this.usernameHelper.getDecryptedRegistrationKey(userLoginData.getDeviceId());
        // A null key fails this test and leads to the invalid-credentials message, as does any
        // password mismatch; the blocked and archived checks run only after a match.
        if (registrationKey != null && registrationKey.equals(userLoginData.getPassword())) {
            if(this.deviceRegistrationManager.isAccountBlocked(userLoginData.getDeviceId())){
                Map<String, Object> bundle = new ConcurrentHashMap<>();
                bundle.put("userLoginData", userLoginData);
                this.messengerUtils.sendMessage("SHOW_ACCOUNT_BLOCKED_MSG", bundle);
            } else if (this.deviceRegistrationManager.isTenantArchived(userLoginData.getDeviceId())) {
                Map<String, Object> bundle = new ConcurrentHashMap<>();
                bundle.put("userLoginData", userLoginData);
                this.messengerUtils.sendMessage("SHOW_TENANT_ARCHIVED_MSG", bundle);
            } else {
                String androidId = userLoginData.getDeviceId();
                String logMessage = String.format("Login successful; Device=%s; DeviceFamily=%s; OSVersion=%s", androidId, "ANDROID", SnapUtils.getOsVersion());
                Logger.logWithName(logMessage, "LoginSuccess");
                String regKey = this.deviceRegistrationManager.getStoredKey(userLoginData.getDeviceId());
                // Key bytes are fetched only when an activity reference exists; without them, or
                // without a stored key, the token passed to storeCredentials stays an empty
                // string.
                byte[] secret = this.activityRef != null ? CryptoUtils.getKeyBytes(this.context) : null;
                String token = "";
                if (regKey != null && secret != null) {
                    token = CryptoUtils.decrypt(secret, regKey);
                }

                this.loginCredentialStorageHelper.storeCredentials(userLoginData.getDeviceId(), userLoginData.getUsername(), userLoginData.getPassword(), token);
                // Credentials are already stored at this point; with no activity the method
                // returns without sending any success message.
                if (this.activityRef == null) {
                    return;
                }
                PinSettings pinSettings = this.globalSettingsManager.getPinSettings(userLoginData.getDeviceId());
                if (pinSettings != null && pinSettings.isPinEnabled()) {
                    // The PinSetupCallback does nothing, so the success message below is sent as
                    // soon as applyPinSettings returns, whatever the callback later reports.
                    this.pinRequestsHelper.applyPinSettings(userLoginData.getDeviceId(), pinSettings, this.activityRef.get(), new PinSetupCallback() {
                        @Override
                        public void moveToNext() {
                        }
                    }, Integer.toString(userLoginData.getTenantId()));
                    Map<String, Object> bundle = new ConcurrentHashMap<>();
                    bundle.put("userLoginData", userLoginData);
                    this.messengerUtils.sendMessage("AUTHENTICATION_SUCCESSFUL", bundle);
                } else {
                    // With PIN disabled or no PIN settings, success is followed by
                    // PIN_SETUP_CANCELLED, both sent with the same bundle.
                    Map<String, Object> bundle = new ConcurrentHashMap<>();
                    bundle.put("userLoginData", userLoginData);
                    this.messengerUtils.sendMessage("AUTHENTICATION_SUCCESSFUL", bundle);
                    this.messengerUtils.sendMessage("PIN_SETUP_CANCELLED", bundle);
                }

            }
        } else {
            Map<String, Object> bundle = new ConcurrentHashMap<>();
            bundle.put("userLoginData", userLoginData);
            this.messengerUtils.sendMessage("SHOW_INVALID_CREDENTIALS_MSG", bundle);
        }
    }

    private void startOnlineAuthentication(UserLoginData userLoginData) {
        Map<String, Object> bundle = new ConcurrentHashMap<>();
        bundle.put("userLoginData", userLoginData);
        // The started message goes out before the request is queued.
        this.messengerUtils.sendMessage("ONLINE_AUTHENTICATION_STARTED", bundle);
        // The listener is given the activity and the login data before the request is queued.
        this.onlineAuthenticationNetworkListener.setLoginActivity(this.activityRef);
        this.onlineAuthenticationNetworkListener.cacheUserLoginData(userLoginData);
        WorkRequestData data = new WorkRequestData();
        Keys.Companion keys = Keys.Companion;
        data.put(keys.getUserLoginData(), userLoginData);
        data.put(keys.getNetworkCallListener(), this.onlineAuthenticationNetworkListener);
        TaskGroupRegistry registry = TaskGroupRegistry.INSTANCE;
        Class workRequestClass = OnlineAuthenticationWorkRequest.class;
        // With deviceId "abc" the group key becomes "abc_ONLINE_AUTHENTICATION_TASK_GROUP".
        String deviceId = userLoginData.getDeviceId();
        // One online authentication task group per device
        registry.submitToGroup(workRequestClass, deviceId + "_" + "ONLINE_AUTHENTICATION_TASK_GROUP", data, ParallelWorkRequestGroup.class);
    }

    public void login(UserLoginData userLoginData) {
        // Settings readiness is the only switch between the two paths.
        if (this.globalSettingsManager.isSettingsReady()) {
            this.startOnlineAuthentication(userLoginData);
        } else {
            this.handleLoginResult(userLoginData);
        }

    }

    public void setLoginActivity(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }
}
