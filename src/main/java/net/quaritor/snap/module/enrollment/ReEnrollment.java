/*
 * Re-enrolment runs as two asynchronous steps in a fixed order. startReEnrollment decrypts the
 * stored login data and registers it. Only a parseable, successful registration answer leads on to
 * connect, which queues the enrollment work request with the returned access code. Each failure in
 * either step, including an answer that fails to parse or reports no success, ends in fail. The
 * login data and the caller's callbacks travel through anonymous callbacks; the class itself keeps
 * no per-attempt state.
 */
package net.quaritor.snap.module.enrollment;

import android.content.Context;

import com.google.inject.Inject;

import app.network.NetworkResponse;
import net.quaritor.snap.model.EnrollResponse;
import net.quaritor.snap.module.deployment.ServerConnectionStore;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.enrollment.EnrollmentWorkRequest;
import net.quaritor.snap.module.tokenmanager.ReEnrollmentListener;
import net.quaritor.snap.module.tokenmanager.TokenCallback;
import net.quaritor.snap.utils.CryptoUtils;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.SnapUtils;
import registration.DeviceRegistrationManager;

/**
 * Enrols an already enrolled device again when its token refresh failed: the stored (encrypted)
 * credentials are registered again (DeviceRegistrationManager.register) and the access code is
 * exchanged for new connection details (EnrollmentWorkRequest), which are stored for the device.
 * The new token pair goes to the caller's callback and to the listener; a failure gives both the
 * HTTP status code.
 */
public class ReEnrollment {
    private final Context context;
    private final DeviceRegistrationManager deviceRegistrationManager;
    private final ServerConnectionStore serverConnectionStore;
    private final GsonHelper gsonHelper;

    @Inject
    public ReEnrollment(Context context, DeviceRegistrationManager deviceRegistrationManager,
                        ServerConnectionStore serverConnectionStore, GsonHelper gsonHelper) {
        this.context = context;
        this.deviceRegistrationManager = deviceRegistrationManager;
        this.serverConnectionStore = serverConnectionStore;
        this.gsonHelper = gsonHelper;
    }

    /**
     * developerId and developerProviderId are the device's current client secret and provider
     * name; they are replaced by the ones the new connection details bring.
     */
    public void startReEnrollment(final String deviceId, String developerId, String developerProviderId,
                                  final TokenCallback callback, final ReEnrollmentListener listener) {
        Logger.logDebug("[ReEnrollment][startReEnrollment] deviceId: " + deviceId + " provider: " + developerProviderId);
        // One key from CryptoUtils decrypts all three stored values below. A value missing from
        // the store stays null instead of being decrypted.
        byte[] key = CryptoUtils.getKey(context);
        final UserLoginData userLoginData = new UserLoginData();
        userLoginData.setDeviceId(deviceId);
        // The deployment id is read as stored. Only username, password and device name go through
        // decryption.
        userLoginData.setDeploymentId(deviceRegistrationManager.getDeploymentId(deviceId));
        String username = deviceRegistrationManager.getUsername(deviceId);
        String password = deviceRegistrationManager.getPassword(deviceId);
        String deviceName = deviceRegistrationManager.getDeviceName(deviceId);
        userLoginData.setUsername(username == null ? null : CryptoUtils.decrypt(key, username));
        userLoginData.setPassword(password == null ? null : CryptoUtils.decrypt(key, password));
        userLoginData.setDeviceName(deviceName == null ? null : CryptoUtils.decrypt(key, deviceName));

        // The app's version code is cast to int for the registration call.
        deviceRegistrationManager.register(userLoginData, (int) SnapUtils.getAppVersionCode(context), new NetworkCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                // The registration answer is parsed into the agent.enrollment type. The enrollment
                // answer in connect uses the imported model type, so the two answers need not
                // share a shape.
                agent.enrollment.EnrollResponse registered =
                        gsonHelper.fromJson(response.getBody(), agent.enrollment.EnrollResponse.class);
                // Treating an unparseable or unsuccessful body as a failure means the reported
                // code is the HTTP status. For example, an HTTP 200 answer with isSuccess false
                // reaches callback.onError(200).
                if (registered == null || !registered.isSuccess()) {
                    onFailure(response);
                    return;
                }
                connect(registered.getAccessCode(), userLoginData, callback, listener);
            }

            @Override
            public void onFailure(NetworkResponse response) {
                fail(deviceId, response, callback, listener);
            }
        });
    }

    /**
     * Queues the access-code exchange as work. The result comes back through the
     * EnrollmentListener stored in the work data, not through a return value.
     */
    private void connect(String accessCode, final UserLoginData userLoginData, final TokenCallback callback,
                         final ReEnrollmentListener listener) {
        final String deviceId = userLoginData.getDeviceId();
        WorkRequestData data = new WorkRequestData();
        data.put(Keys.Companion.getAccessCode(), accessCode);
        data.put(Keys.Companion.getDeploymentId(), userLoginData.getDeploymentId());
        // The work request reads this listener from the data under the callback key, so it must be
        // put in before submitting.
        data.put(Keys.Companion.getEnrollmentTaskCallback(), new EnrollmentWorkRequest.EnrollmentListener() {
            @Override
            public void handleSuccess(NetworkResponse response) {
                EnrollResponse enrollResponse = gsonHelper.fromJson(response.getBody(), EnrollResponse.class);
                // Any missing level (body, success flag, data, connect details) is handled as a
                // failure with the response's status code.
                if (enrollResponse == null || !enrollResponse.isSuccess() || enrollResponse.getData() == null
                        || enrollResponse.getData().getConnectDetails() == null) {
                    handleFailure(response);
                    return;
                }
                // The tokens are read back from the store after saving, so the caller gets what
                // the store now holds for the device.
                serverConnectionStore.saveServerConnectionDetails(deviceId, enrollResponse.getData().getConnectDetails(), false);
                String accessToken = serverConnectionStore.getToken(deviceId);
                String refreshToken = serverConnectionStore.getRefreshToken(deviceId);
                // The caller's callback is optional. The listener has no null check, so it must be
                // non-null.
                if (callback != null) {
                    callback.onSuccess(accessToken, refreshToken);
                }
                listener.onReEnrollmentSuccess(deviceId, accessToken, refreshToken);
            }

            @Override
            public void handleFailure(NetworkResponse response) {
                fail(deviceId, response, callback, listener);
            }
        });
        // The group name is built from the device id, so "d1" gives "d1_ENROLLMENT_TASK_GROUP".
        TaskGroupRegistry.INSTANCE.submitToGroup(EnrollmentWorkRequest.class,
                deviceId + "_ENROLLMENT_TASK_GROUP", data, ParallelWorkRequestGroup.class);
    }

    /**
     * Both failure paths read the status code from response, so it must be non-null.
     */
    private void fail(String deviceId, NetworkResponse response, TokenCallback callback, ReEnrollmentListener listener) {
        Logger.logError("[ReEnrollment][fail] " + response.getStatusCode());
        if (callback != null) {
            callback.onError(response.getStatusCode());
        }
        listener.onReEnrollmentError(deviceId, response.getStatusCode());
    }
}
