/*
 * Tracks the login screen's state for each device, keyed by device id, and updates it from login
 * messages. After registerListener is called, each message that carries a LOGIN-type UserLoginData
 * with a non-empty device id is mapped by its message id to a login stage, a progress flag and
 * sometimes a LoginError. The record is then marked unread and stored, and REFRESH_LOGIN_SCREEN is
 * sent with the device id. The screen reads the record back through getUiData and calls
 * markLoginErrorRead to clear a shown error. One record object per device is shared between the
 * listener and the screen.
 */
package net.quaritor.snap.ui.activities.fragments;

import messaging.Message2;
import messaging.MessageSubscriber;
import messaging.MessengerUtils;

import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.model.ErrorResponse;
import net.quaritor.snap.module.enrollment.EnrollmentType;
import net.quaritor.snap.module.enrollment.UserLoginData;
import net.quaritor.snap.module.lockdown.utils.MCCallbacksHandler;
import net.quaritor.snap.utils.Logger;

/**
 * Container class to hold login related data for each device on the login screen, keyed by device id.
 * The data is updated from login messages and the login screen is asked to refresh after each update.
 */
public class DeviceLoginFragmentData {
    /**
     * A ConcurrentHashMap, so null keys or values are rejected; getUiData guards against a null id
     * before any lookup.
     */
    private final Map<String, DeviceLoginUiData> deviceLoginUiDataById;
    private final MessengerUtils messengerUtils;
    private final MCCallbacksHandler mcCallbacksHandler;
    /**
     * Messages that lack userLoginData, have another request type, or have a null or empty device
     * id fall through without any change or refresh.
     */
    private final MessageSubscriber messageListener = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(final Message2 appMessage) {
            Logger.logDebug("[DeviceLoginFragmentData][onReceiveMessage] appMessageId :" + appMessage.getMessageId() + " data" + appMessage);
            final UserLoginData userLoginData = (UserLoginData) appMessage.getData("userLoginData");
            if (userLoginData != null && userLoginData.getLoginRequestType() == EnrollmentType.LOGIN) {
                final String deviceId = userLoginData.getDeviceId();
                if (deviceId != null && !deviceId.isEmpty()) {
                    // The listener mutates the stored instance itself, so its fields change before
                    // putUiData runs again.
                    DeviceLoginUiData deviceLoginUiData = getUiData(deviceId);
                    if(deviceLoginUiData == null) {
                        // The new record reaches the map only if a case below matches; for unknown
                        // message ids it is dropped.
                        deviceLoginUiData = newUiData();
                    }
                    Logger.logDebug("[DeviceLoginFragmentData][onReceiveMessage] prior deviceLoginUiData:" + deviceLoginUiData);

                    // Each case sets the stage and progress flag, sets an error in some cases,
                    // then refreshes. For example, "SHOW_INVALID_CREDENTIALS_MSG" for device "d1"
                    // gives stage GET_AUTH_VERIFICATION_FAILED, progress false, error code 5 and
                    // isRead false, stores the record under "d1" and sends REFRESH_LOGIN_SCREEN
                    // with "d1".
                    switch (appMessage.getMessageId()) {
                        case "VERIFY_USER_TYPE_STARTED":
                            deviceLoginUiData.currentLoginStage = LoginStage.USER_TYPE_VERIFICATION_STARTED;
                            deviceLoginUiData.showLoginProgress = true;
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            break;

                        // Cases that set no error leave any earlier error in place until
                        // markLoginErrorRead clears it.
                        case "VERIFY_USER_TYPE_SUCCESS":
                            deviceLoginUiData.currentLoginStage = LoginStage.USER_TYPE_VERIFICATION_SUCCESS;
                            deviceLoginUiData.showLoginProgress = true;
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            break;

                        case "MOVE_TO_PASSWORD_SCREEN":
                            deviceLoginUiData.currentLoginStage = LoginStage.GET_USER_PASSWORD;
                            deviceLoginUiData.showLoginProgress = false;
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            break;

                        case "ONLINE_AUTHENTICATION_STARTED":
                            deviceLoginUiData.currentLoginStage = LoginStage.GET_AUTH_VERIFICATION_STARTED;
                            deviceLoginUiData.showLoginProgress = true;
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            break;

                        case "ONLINE_AUTHENTICATION_COMPLETED":
                            deviceLoginUiData.currentLoginStage = LoginStage.GET_AUTH_VERIFICATION_COMPLETED;
                            deviceLoginUiData.showLoginProgress = false;
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            break;

                        case "SHOW_INVALID_CREDENTIALS_MSG":
                            deviceLoginUiData.currentLoginStage = LoginStage.GET_AUTH_VERIFICATION_FAILED;
                            deviceLoginUiData.showLoginProgress = false;
                            deviceLoginUiData.error = new LoginError(LoginError.ERROR_INVALID_CREDENTIALS);
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            break;

                        case "SHOW_ACCOUNT_BLOCKED_MSG":
                            deviceLoginUiData.currentLoginStage = LoginStage.GET_AUTH_VERIFICATION_FAILED;
                            deviceLoginUiData.showLoginProgress = false;
                            deviceLoginUiData.error = new LoginError(LoginError.ERROR_ACCOUNT_BLOCKED);
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            break;

                        case "SHOW_LOGIN_PROGRESS_DIALOG":
                            deviceLoginUiData.currentLoginStage = LoginStage.AZURE_LOGIN_STARTED;
                            deviceLoginUiData.showLoginProgress = true;
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            break;

                        case "HIDE_LOGIN_PROGRESS_DIALOG":
                            deviceLoginUiData.currentLoginStage = LoginStage.AZURE_LOGIN_SUCCESS;
                            deviceLoginUiData.showLoginProgress = true;
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            break;

                        case "AZURE_LOGIN_FAILED_MISMATCH_USERNAME":
                            deviceLoginUiData.currentLoginStage = LoginStage.AZURE_LOGIN_FAILED;
                            deviceLoginUiData.showLoginProgress = false;
                            deviceLoginUiData.error = new LoginError(LoginError.ERROR_AZURE_USERNAME_MISMATCH);
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            break;

                        // Unlike the username-mismatch case, no LoginError is attached, so the
                        // screen sees only the AZURE_LOGIN_FAILED stage plus any error not yet
                        // cleared.
                        case "AZURE_LOGIN_FAILED":
                            deviceLoginUiData.currentLoginStage = LoginStage.AZURE_LOGIN_FAILED;
                            deviceLoginUiData.showLoginProgress = false;
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            break;

                        case "AUTHENTICATION_SUCCESSFUL":
                            deviceLoginUiData.currentLoginStage = LoginStage.GET_AUTH_VERIFICATION_SUCCESS;
                            deviceLoginUiData.showLoginProgress = false;
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            break;

                        case "SHOW_TENANT_ARCHIVED_MSG":
                            deviceLoginUiData.currentLoginStage = LoginStage.TENANT_ARCHIVED;
                            deviceLoginUiData.showLoginProgress = false;
                            deviceLoginUiData.error = new LoginError(LoginError.ERROR_TENANT_ARCHIVED);
                            refreshLoginScreen(deviceId, deviceLoginUiData);

                            break;

                        case "USER_TYPE_NOT_FOUND":
                            deviceLoginUiData.currentLoginStage = LoginStage.USER_TYPE_VERIFICATION_FAILED;
                            deviceLoginUiData.showLoginProgress = false;
                            deviceLoginUiData.error = new LoginError(LoginError.ERROR_USER_TYPE_NOT_FOUND);
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            // The callback runs after the failed state has been stored and the
                            // refresh sent.
                            sendEnrollmentInvalidIdFailureCallback();
                            break;

                        case "ONLINE_AUTHENTICATION_FAILED":
                            // The response is kept inside the code-6 LoginError so the screen can
                            // read it through getEnrollError.
                            final ErrorResponse errorResponse = (ErrorResponse)appMessage.getData("enrollError");
                            deviceLoginUiData.currentLoginStage = LoginStage.GET_AUTH_VERIFICATION_FAILED;
                            deviceLoginUiData.showLoginProgress = false;
                            LoginError loginError = new LoginError(LoginError.ERROR_ENROLL_FAILED);
                            loginError.setEnrollError(errorResponse);
                            deviceLoginUiData.error = loginError;
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            break;

                        // Shares its stage with the no-internet case below; only the attached
                        // ERROR_NO_INTERNET code tells the two apart.
                        case "VERIFY_USER_TYPE_FAILED":
                            deviceLoginUiData.currentLoginStage = LoginStage.USER_TYPE_VERIFICATION_FAILED;
                            deviceLoginUiData.showLoginProgress = false;
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            break;

                        case "VERIFY_USER_TYPE_FAIL_NO_INTERNET":
                            deviceLoginUiData.currentLoginStage = LoginStage.USER_TYPE_VERIFICATION_FAILED;
                            deviceLoginUiData.showLoginProgress = false;
                            deviceLoginUiData.error = new LoginError(LoginError.ERROR_NO_INTERNET);
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            break;

                        case "AUTHENTICATION_FAILED_NO_INTERNET":
                            deviceLoginUiData.currentLoginStage = LoginStage.GET_AUTH_VERIFICATION_FAILED;
                            deviceLoginUiData.showLoginProgress = false;
                            deviceLoginUiData.error = new LoginError(LoginError.ERROR_NO_INTERNET);
                            refreshLoginScreen(deviceId, deviceLoginUiData);
                            break;
                    }
                }
            }
        }
    };

    private DeviceLoginUiData newUiData() {
        return new DeviceLoginUiData();
    }

    /**
     * Forwards to the callbacks handler; only the USER_TYPE_NOT_FOUND case calls it.
     */
    private void sendEnrollmentInvalidIdFailureCallback() {
        Logger.logDebug("[DeviceLoginFragmentData][sendSnapAgentEnrollmentInvalidIdFailureCallback] ");
        mcCallbacksHandler.sendSnapAgentEnrollmentInvalidIdFailureCallback();
    }

    /**
     * Resetting isRead marks each new state as unseen. Storing before sending means a receiver of
     * REFRESH_LOGIN_SCREEN already finds the new data through getUiData.
     */
    private void refreshLoginScreen(String deviceId, DeviceLoginUiData deviceLoginUiData) {
        deviceLoginUiData.isRead = false;
        putUiData(deviceId, deviceLoginUiData);
        messengerUtils.sendMessage("REFRESH_LOGIN_SCREEN", deviceId);
    }

    /**
     * Builds an empty map and does not subscribe; nothing is recorded until registerListener is
     * called.
     */
    @Inject
    public DeviceLoginFragmentData(MessengerUtils messengerUtils, MCCallbacksHandler mcCallbacksHandler) {
        this.messengerUtils = messengerUtils;
        this.mcCallbacksHandler = mcCallbacksHandler;
        deviceLoginUiDataById = new ConcurrentHashMap<>();
    }

    /**
     * Retrieves login ui data for a device.
     * @param deviceId - may be null or empty.
     * @return the stored data, or null if there is none.
     */
    public DeviceLoginUiData getUiData(String deviceId) {
        // A null or empty id returns null without a lookup. This matters because ConcurrentHashMap
        // throws NullPointerException on a null key.
        if (deviceId != null && !deviceId.isEmpty()) {
            if (deviceLoginUiDataById.containsKey(deviceId)) {
                return deviceLoginUiDataById.get(deviceId);
            }
        }

        return null;
    }

    /**
     * Subscribes the listener; from then on matching messages update the map.
     */
    public void registerListener() {
        messengerUtils.addSubscriber(messageListener);
    }

    /**
     * Marks the record read and drops its error but keeps the stage and progress flag. No refresh
     * message is sent, and an unknown id is a no-op.
     */
    public void markLoginErrorRead(String deviceId) {
        DeviceLoginUiData deviceLoginUiData = getUiData(deviceId);
        if (deviceLoginUiData != null) {
            deviceLoginUiData.isRead = true;
            deviceLoginUiData.error = null;//clear the error so it doesnt show again.
            putUiData(deviceId, deviceLoginUiData);
        }
    }

    /**
     * Ui state of the device login screen: the current login stage, whether progress is shown and the last error.
     */
    public static class DeviceLoginUiData {
        /**
         * Set true by the started and progress cases and false by the completed and failed ones.
         */
        boolean showLoginProgress;
        LoginStage currentLoginStage;
        /**
         * The listener only stores a LoginError here; markLoginErrorRead sets it back to null.
         */
        Object error;
        /**
         * False after every listener update, true after markLoginErrorRead.
         */
        boolean isRead;

        public DeviceLoginUiData() {
        }

        public void setCurrentLoginStage(LoginStage currentLoginStage) {
            this.currentLoginStage = currentLoginStage;
        }

        public void setRead(boolean read) {
            isRead = read;
        }

        public void setShowLoginProgress(boolean showLoginProgress) {
            this.showLoginProgress = showLoginProgress;
        }

        @Override
        public String toString() {
            return "DeviceLoginUiData{" +
                    "showLoginProgress=" + showLoginProgress +
                    ", currentLoginStage=" + currentLoginStage +
                    ", error=" + error +
                    ", isRead=" + isRead +
                    '}';
        }
    }

    /**
     * Replaces any record already held for the id; a null id or record makes the map throw
     * NullPointerException.
     */
    public void putUiData(String deviceId, DeviceLoginUiData deviceLoginUiData) {
        deviceLoginUiDataById.put(deviceId, deviceLoginUiData);
    }

    /**
     * The stages the listener assigns from message ids; several message ids can map to the same
     * stage.
     */
    public enum LoginStage {
        USER_TYPE_VERIFICATION_STARTED,
        USER_TYPE_VERIFICATION_SUCCESS,
        USER_TYPE_VERIFICATION_FAILED,
        USER_TYPE_VERIFICATION_FAILED_NO_INTERNET,
        GET_AUTH_VERIFICATION_STARTED,
        GET_AUTH_VERIFICATION_SUCCESS,
        GET_AUTH_VERIFICATION_FAILED,
        GET_AUTH_VERIFICATION_COMPLETED,
        GET_USER_PASSWORD,
        AZURE_LOGIN_STARTED,
        AZURE_LOGIN_SUCCESS,
        AZURE_LOGIN_FAILED,
        TENANT_ARCHIVED
    }

    /**
     * A non-static inner class, so each instance belongs to a DeviceLoginFragmentData; the
     * listener creates them.
     */
    public class LoginError {
        /**
         * Codes 1 to 7, each set by the matching message case in the listener.
         */
        public static final int ERROR_USER_TYPE_NOT_FOUND = 1;
        public static final int ERROR_AZURE_USERNAME_MISMATCH = 2;
        public static final int ERROR_NO_INTERNET = 3;
        public static final int ERROR_ACCOUNT_BLOCKED = 4;
        public static final int ERROR_INVALID_CREDENTIALS = 5;
        public static final int ERROR_ENROLL_FAILED = 6;
        public static final int ERROR_TENANT_ARCHIVED = 7;

        private final int errorCode;
        /**
         * Filled only for ERROR_ENROLL_FAILED, from the message's "enrollError" entry.
         */
        private ErrorResponse enrollError;

        public LoginError(int errorCode) {
            this.errorCode = errorCode;
        }

        public ErrorResponse getEnrollError() {
            return enrollError;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setEnrollError(ErrorResponse enrollError) {
            this.enrollError = enrollError;
        }

        @Override
        public String toString() {
            return "LoginError{" +
                    "errorCode=" + errorCode +
                    ", enrollError=" + enrollError +
                    '}';
        }
    }
}
