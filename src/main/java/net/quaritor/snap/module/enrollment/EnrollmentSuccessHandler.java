/*
 * Submits the code exchange as work to a parallel task group named after the device, with a
 * listener that checks the answer: a parsed, successful answer with data goes on to onConnected,
 * and anything else goes to handleFailure. onConnected copies the tenant fields into the
 * UserLoginData, stores the connection details, credentials, support email and device record, and
 * then sends AUTHENTICATION_SUCCESSFUL. After that it hands the PIN policy to PinSetupHelper on
 * the UI thread of the screen, if the screen still exists. Every message carries the login data
 * under "userLoginData", and a failure also adds "enrollError".
 */
package net.quaritor.snap.module.enrollment;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.inject.Inject;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.network.NetworkResponse;
import messaging.MessengerUtils;
import net.quaritor.snap.database.GlobalSettingsDao;
import net.quaritor.snap.model.EnrollData;
import net.quaritor.snap.model.EnrollResponse;
import net.quaritor.snap.model.ErrorResponse;
import net.quaritor.snap.module.deployment.ServerConnectionStore;
import net.quaritor.snap.module.enrollment.utils.LoginCredentialStorage;
import net.quaritor.snap.module.enrollment.utils.PinSetupHelper;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.enrollment.EnrollmentWorkRequest;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import settings.DeviceRecord;

/**
 * The second half of an online enrolment: the one-time access code that the registration gave is
 * exchanged for the tenant's tokens and settings (EnrollmentWorkRequest, v1/connect/login). These
 * are stored for the device, then the tenant's PIN policy is applied and the screens are told
 * AUTHENTICATION_SUCCESSFUL (and PIN_SETUP_CANCELLED once no PIN step is left), or
 * ONLINE_AUTHENTICATION_FAILED.
 */
public class EnrollmentSuccessHandler {
    private final GsonHelper gsonHelper;
    private final MessengerUtils messengerUtils;
    private final ServerConnectionStore serverConnectionStore;
    private final LoginCredentialStorage loginCredentialStorage;
    private final PinSetupHelper pinSetupHelper;
    private final GlobalSettingsDao globalSettingsDao;

    @Inject
    public EnrollmentSuccessHandler(GsonHelper gsonHelper, MessengerUtils messengerUtils,
                                    ServerConnectionStore serverConnectionStore,
                                    LoginCredentialStorage loginCredentialStorage,
                                    PinSetupHelper pinSetupHelper, GlobalSettingsDao globalSettingsDao) {
        this.gsonHelper = gsonHelper;
        this.messengerUtils = messengerUtils;
        this.serverConnectionStore = serverConnectionStore;
        this.loginCredentialStorage = loginCredentialStorage;
        this.pinSetupHelper = pinSetupHelper;
        this.globalSettingsDao = globalSettingsDao;
    }

    /**
     * Returns as soon as the work is submitted; the outcome arrives later through the listener
     * stored under the enrollment task callback key.
     */
    public void onEnrollmentSuccess(String accessCode, final UserLoginData userLoginData, final WeakReference<Activity> activityRef) {
        WorkRequestData data = new WorkRequestData();
        data.put(Keys.Companion.getAccessCode(), accessCode);
        data.put(Keys.Companion.getDeploymentId(), userLoginData.getDeploymentId());
        data.put(Keys.Companion.getEnrollmentTaskCallback(), new EnrollmentWorkRequest.EnrollmentListener() {
            @Override
            public void handleSuccess(NetworkResponse response) {
                EnrollResponse enrollResponse = gsonHelper.fromJson(response.getBody(), EnrollResponse.class);
                if (enrollResponse == null || !enrollResponse.isSuccess() || enrollResponse.getData() == null) {
                    // A 2xx answer that is unreadable, unsuccessful or has no Data is reported
                    // just like a failed request, with that response's status code and body.
                    handleFailure(response);
                    return;
                }
                // the device record from the answer's settings as sent: EnrollData keeps no Email, HelpLine ...
                DeviceRecord record = gsonHelper.fromJson(gsonHelper.fromJson(response.getBody(), JsonObject.class).get("Data").toString(), DeviceRecord.class);
                // The same body gives both the typed EnrollData used for the connection and the
                // raw device record.
                onConnected(enrollResponse.getData(), record, userLoginData, activityRef);
            }

            @Override
            public void handleFailure(NetworkResponse response) {
                Logger.logError("[EnrollmentSuccessHandler][handleFailure] " + response.getBody());
                ErrorResponse error = new ErrorResponse();
                error.setCode(response.getStatusCode());
                error.setErrorData(response.getBody());
                // The raw body serves as both the error data and the message, because no error
                // format is parsed here.
                error.setMessage(response.getBody());
                Map<String, Object> bundle = bundle(userLoginData);
                bundle.put("enrollError", error);
                // Both messages share one bundle and are sent in this order: FAILED first, then
                // COMPLETED.
                messengerUtils.sendMessage("ONLINE_AUTHENTICATION_FAILED", bundle);
                messengerUtils.sendMessage("ONLINE_AUTHENTICATION_COMPLETED", bundle);
            }
        });
        // A device id of d1, for example, gives the group d1_ENROLLMENT_TASK_GROUP.
        TaskGroupRegistry.INSTANCE.submitToGroup(EnrollmentWorkRequest.class,
                userLoginData.getDeviceId() + "_ENROLLMENT_TASK_GROUP", data, ParallelWorkRequestGroup.class);
    }

    private void onConnected(EnrollData enrollData, DeviceRecord record, final UserLoginData userLoginData, WeakReference<Activity> activityRef) {
        final String deviceId = userLoginData.getDeviceId();
        // The tenant and device fields are filled in before any message, so every receiver of the
        // bundle sees them.
        userLoginData.setTenantId(enrollData.getTenantId());
        userLoginData.setTenantName(enrollData.getTenantName());
        userLoginData.setDeviceName(enrollData.getDeviceName());
        serverConnectionStore.saveServerConnectionDetails(deviceId, enrollData.getConnectDetails(), true);
        loginCredentialStorage.storeCredentials(deviceId, userLoginData.getUsername(),
                userLoginData.getPassword() == null ? "" : userLoginData.getPassword(), enrollData.getDeviceName());
        loginCredentialStorage.storeSupportEmail(deviceId, record.getEmail());
        try { // the tenant's device record (its name, the device's name, its contact) that the settings screens read
            globalSettingsDao.saveGlobalSettings(record, deviceId);
        } catch (Exception e) {
            Logger.logException("[EnrollmentSuccessHandler][onConnected] device record not stored", e);
        }

        // Success is announced before the PIN step, whether or not a screen is still alive.
        messengerUtils.sendMessage("AUTHENTICATION_SUCCESSFUL", bundle(userLoginData));
        final Activity activity = activityRef == null ? null : activityRef.get();
        // With no screen left (a collected reference, or a null reference object), the PIN step is
        // skipped and reported as cancelled at once.
        if (activity == null) {
            messengerUtils.sendMessage("PIN_SETUP_CANCELLED", bundle(userLoginData));
            return;
        }
        // PinSetupHelper runs on the UI thread and calls the given Runnable to report
        // PIN_SETUP_CANCELLED; the tenant id goes as text, so 42 becomes "42".
        activity.runOnUiThread(() -> pinSetupHelper.applyPinSettings(deviceId, enrollData.getPinSettings(), activity,
                () -> messengerUtils.sendMessage("PIN_SETUP_CANCELLED", bundle(userLoginData)),
                Integer.toString(userLoginData.getTenantId())));
    }

    /**
     * A ConcurrentHashMap rejects null values, so a null UserLoginData throws a
     * NullPointerException here.
     */
    private static Map<String, Object> bundle(UserLoginData userLoginData) {
        Map<String, Object> bundle = new ConcurrentHashMap<>();
        bundle.put("userLoginData", userLoginData);
        return bundle;
    }
}
