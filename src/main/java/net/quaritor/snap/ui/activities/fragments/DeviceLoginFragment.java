/*
 * Shows the login screen for one enrolled device id. onCreateView decrypts that id's stored
 * credentials into a UserLoginData and places one child in R.id.displayFragment: the PIN pad, a
 * UserFragment or a UserLoginFragment2. Children report back through the two callback interfaces,
 * and requestLogin hands the data to EnrollmentManager unless a forced upgrade is pending. Results
 * come back as per-device state in DeviceLoginFragmentData, which refreshUi renders and marks
 * read; it runs when a REFRESH_LOGIN_SCREEN message for this id arrives and when the fragment
 * resumes or becomes visible. Error codes turn into toasts, dialogs, event-log rows, an upgrade
 * prompt or tenant deletion.
 */
package net.quaritor.snap.ui.activities.fragments;

import messaging.Message;
import messaging.Message2;
import messaging.MessageSubscriber;
import messaging.MessengerUtils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;

import dialogs.DialogStyle;
import dialogs.UserAuthType;

import preferences.AppSharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import settings.DeviceRecord;
import registration.DeviceRegistrationManager;
import login.DeviceLogin;
import net.quaritor.snap.R;
import net.quaritor.snap.ui.activities.PinLockActivity;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.ErrorResponse;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.enrollment.EnrollmentManager;
import net.quaritor.snap.module.enrollment.EnrollmentType;
import net.quaritor.snap.module.enrollment.UserLoginData;
import net.quaritor.snap.module.enrollment.utils.ForceUpgradeHelper;
import net.quaritor.snap.module.enrollment.utils.PasswordRecoveryHelper;
import net.quaritor.snap.module.enrollment.utils.TenantDeletionHelper;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.ui.activities.EventLogsActivity;
import net.quaritor.snap.ui.activities.LoginActivity;
import net.quaritor.snap.utils.CryptoUtils;
import net.quaritor.snap.utils.DialogHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.MultiTenantUtils;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.SnapUtils;
import net.quaritor.snap.utils.UiHelper;
import callbacks.DeleteDeviceCallback;
import callbacks.PasswordRecoveryCallback;

/**
 * Implements both child callback interfaces so the UserFragment and UserLoginFragment2 it creates
 * can report back to it; asLoginCallback and asUserCallback hand out this same instance typed as
 * each interface.
 */
public class DeviceLoginFragment extends Fragment implements UserFragment.UserCallback, UserLoginFragment2.UserLoginListener {

    /**
     * Tag of the PIN child. findUserFragment and findUserLoginFragment look up other tags, so
     * while the PIN pad is shown both return null and every child call in refreshUi is skipped.
     */
    private static final String PIN_TAG = "TAG_PIN";
    /**
     * Bundle key for the device id. newInstance writes it and onCreateView reads it back, so the
     * id survives when the system re-creates the fragment through the no-arg constructor and
     * setDeviceId is never called.
     */
    private static final String DEVICE_ID_KEY = "deviceId";

    /**
     * Device this screen serves; it keys every lookup in settings, the registration manager, the
     * UI-state store and the event logs.
     */
    private String deviceId;
    /**
     * Built by loadUserLoginData in onCreateView and null before that; setupViews and both child
     * factories read it, so they must run after it is loaded.
     */
    private UserLoginData userLoginData;
    @Inject
    private DeviceIdStore appConfig;

    @Inject
    private DeviceRegistrationManager deviceRegistrationManager;

    @Inject
    private PasswordRecoveryHelper passwordRecoveryHelper;

    @Inject
    private EnrollmentManager enrollmentManager;

    @Inject
    private MessengerUtils messengerUtils;

    @Inject
    private UiHelper uiHelper;

    @Inject
    private EventLogsDaoHelper eventLogsDaoHelper;

    @Inject
    private GlobalSettingsManager settings;

    @Inject
    private ForceUpgradeHelper forceUpgradeHelper;

    @Inject
    private TenantDeletionHelper deleteDeviceHelper;

    @Inject
    private MultiTenantUtils multiTenantUtils;

    /**
     * Per-device UI state shared with the login flow; refreshUi reads the entry for deviceId and
     * then marks it read.
     */
    @Inject
    private DeviceLoginFragmentData deviceLoginFragmentData;

    @Inject
    private DialogHelper dialogHelper;

    /**
     * Created lazily on the first showLoginProgress and reused afterwards; dismissProgress does
     * nothing while it is null.
     */
    private ProgressDialog progressDialog;

    @Inject
    private AppSharedPreferences appSharedPreferences;

    /**
     * Reacts only to REFRESH_LOGIN_SCREEN messages whose deviceId matches this fragment's id,
     * ignoring case, so each device's login screen re-renders only its own state. The work is
     * posted to the UI thread because refreshUi touches views and child fragments.
     */
    private final MessageSubscriber refreshListener = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(final Message2 message) {
            // Checked before posting so a fragment that is detached or not visible does not
            // render; its state stays unread until onResume or setUserVisibleHint refreshes it.
            if (getActivity() != null && isAdded() && isVisible() && !isDetached()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (message.getType()) {
                            case "REFRESH_LOGIN_SCREEN":
                                final String deviceId = (String) message.getData("deviceId");
                                if (deviceId.equalsIgnoreCase(DeviceLoginFragment.this.deviceId)) {
                                    refreshUi();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    };

    private BroadcastReceiver tenantArchivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both archive actions lead to the same dialog; onResume registers this receiver once
            // for each action.
            if ("INTENT_TENANT_ARCHIVED".equals(intent.getAction())
                    || "INTENT_INACTIVE_TENANT_ARCHIVED".equals(intent.getAction())) {
                showTenantArchivedDialog(getString(R.string.tenant_archived_message), R.string.tenant_archived);
            }
        }
    };

    public DeviceLoginFragment() {
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    /**
     * Stores the id both in the field, for immediate use, and in the arguments, which onCreateView
     * uses to overwrite the field.
     */
    public static DeviceLoginFragment newInstance(String deviceId) {
        DeviceLoginFragment fragment = new DeviceLoginFragment();
        fragment.setDeviceId(deviceId);

        Bundle args = new Bundle();
        args.putString(DEVICE_ID_KEY, deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    private void onResumeRefresh() {
        refreshUi();
    }

    /**
     * Renders the latest login state for deviceId once. It does nothing when there is no entry,
     * the entry is already read, or the fragment is not attached and visible. Otherwise it shows
     * or hides progress on whichever child exists, acts on currentLoginStage, and finally marks
     * the entry read so the next resume or message does not replay the same toast or dialog. A new
     * state must be stored before anything is shown again.
     */
    private void refreshUi() {
        DeviceLoginFragmentData.DeviceLoginUiData deviceLoginUiData = deviceLoginFragmentData.getUiData(deviceId);

        Logger.logDebug("[DeviceLoginFragment][refreshUi] deviceLoginUiData:" + deviceLoginUiData);
        if (deviceLoginUiData != null && !deviceLoginUiData.isRead && getActivity() != null && isAdded() && isVisible() && !isDetached()) {
            final UserFragment userFragment = findUserFragment();
            final UserLoginFragment2 userLoginFragment = findUserLoginFragment();

            // Both children are updated because either one may be the current child; the one that
            // is absent is null and skipped.
            if (deviceLoginUiData.showLoginProgress) {
                if (userFragment != null) {
                    userFragment.showProgress();
                }
                if (userLoginFragment != null) {
                    userLoginFragment.showProgress();
                }
            } else {
                if (userFragment != null) {
                    userFragment.hideProgress();
                }
                if (userLoginFragment != null) {
                    userLoginFragment.hideProgress();
                }
            }

            // Stages not listed below fall to default and change nothing but the progress state
            // above.
            final DeviceLoginFragmentData.LoginStage stage = deviceLoginUiData.currentLoginStage;
            switch (stage) {
                // Failed verification carries a LoginError that handleLoginUiData turns into a
                // toast, dialog or log row.
                case GET_AUTH_VERIFICATION_FAILED:
                    dismissProgress();
                    handleLoginUiData(deviceLoginUiData);
                    break;
                case USER_TYPE_VERIFICATION_STARTED:
                    if (userFragment != null) {
                        userFragment.onVerificationStarted();
                    }
                    break;
                case GET_USER_PASSWORD:
                    showUserLoginFragment();
                    break;
                case USER_TYPE_VERIFICATION_FAILED:
                    if (userFragment != null) {
                        userFragment.resetLoginState();
                    }
                    // Only error codes 1 and 3 produce a toast here; any other code, or no error,
                    // just resets the user screen.
                    if (deviceLoginUiData.error != null) {
                        final DeviceLoginFragmentData.LoginError userLoginError = (DeviceLoginFragmentData.LoginError) deviceLoginUiData.error;
                        if (userLoginError.getErrorCode() == 1) {
                            uiHelper.showToast(getString(R.string.user_not_enrolled_message), Toast.LENGTH_SHORT);
                        } else if (userLoginError.getErrorCode() == 3) {
                            uiHelper.showToast(getString(R.string.no_network_message), Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                // Uses the fragment's own userLoginData, loaded from storage, not the object
                // passed to requestLogin, both for the device id flag and for the
                // DEVICE_LOGIN_COMPLETED payload.
                case GET_AUTH_VERIFICATION_SUCCESS:
                    dismissProgress();
                    appConfig.enableDeviceIdFlag(userLoginData.getDeviceId());

                    final Map<String, Object> params = new HashMap<>();
                    params.put("userLoginData", userLoginData);
                    messengerUtils.sendMessage("DEVICE_LOGIN_COMPLETED", params);
                    break;
                case TENANT_ARCHIVED:
                    showTenantArchivedDialog(getString(R.string.tenant_archived_message), R.string.tenant_archived);
                    break;
                case AZURE_LOGIN_FAILED:
                    dismissProgress();
                    DeviceLoginFragmentData.LoginError uError = (DeviceLoginFragmentData.LoginError) deviceLoginUiData.error;
                    // Only error code 2 gets a dialog; its null click listener means OK runs no
                    // extra action.
                    if (uError != null && uError.getErrorCode() == 2) {
                        dialogHelper.showType2Dialog(getContext(),
                                R.drawable.ic_login,
                                getString(R.string.title_login_email_missmatch),
                                getString(R.string.message_login_email_missmatch),
                                getString(R.string.button_ok),
                                0, null, 0, DialogStyle.DEFAULT);
                    }
                    break;
                case AZURE_LOGIN_STARTED:
                    showLoginProgress();
                    break;
                // Both stages only close the progress dialog; the child progress state was already
                // set above.
                case GET_AUTH_VERIFICATION_COMPLETED:
                case AZURE_LOGIN_SUCCESS:
                    dismissProgress();
                    break;
                default:
                    break;
            }

            // mark the deviceLoginUiData to read state.
            deviceLoginFragmentData.markLoginErrorRead(deviceId);
        }
    }

    /**
     * Flags the archived state under the fixed key EMPTY_DEVICE_ID, not this device's id; the OK
     * handler clears exit-policy entries under that same key.
     */
    public void showTenantArchivedDialog(String errorMessage, int titleResource) {
        deviceRegistrationManager.setTenantArchived(true, "EMPTY_DEVICE_ID");
        View.OnClickListener onOkClickListener = view -> onEmptyDeviceDialogOk(view);

        dialogHelper.showType2DialogStyled(getContext(),
                R.drawable.ic_unenrolled,
                getString(titleResource),
                errorMessage,
                getString(R.string.button_ok),
                0, onOkClickListener, 0, DialogStyle.DEFAULT);
    }

    /**
     * Marks this device blocked before showing the dialog, so the flag is set even if the user
     * never presses OK; OK removes this device's exit-policy entry.
     */
    public void showDeviceErrorDialog(String errorMessage, int titleResource) {
        deviceRegistrationManager.setDeviceBlocked(true, deviceId);

        View.OnClickListener onOkClickListener = view -> onDeviceDialogOk(view);
        dialogHelper.showType2Dialog(getContext(),
                R.drawable.ic_unenrolled,
                getString(titleResource),
                errorMessage,
                getString(R.string.button_ok),
                0, onOkClickListener, 0, DialogStyle.DEFAULT);
    }

    /**
     * Called only for GET_AUTH_VERIFICATION_FAILED and expects a non-null LoginError there; a null
     * error would throw on getErrorCode. Codes 6, 3, 5, 7 and 4 each have a branch; any other code
     * only closes the progress dialog.
     */
    private void handleLoginUiData(DeviceLoginFragmentData.DeviceLoginUiData dataContainer) {
        dismissProgress();

        DeviceLoginFragmentData.LoginError error = (DeviceLoginFragmentData.LoginError) dataContainer.error;
        switch (error.getErrorCode()) {
            case 6:
                ErrorResponse errorResponse = error.getEnrollError();
                // Code 6 without an ErrorResponse falls back to a generic toast; with one, the
                // server code decides the outcome in handleEnrollError.
                if (errorResponse == null) {
                    uiHelper.showToastResource(R.string.error_enroll, Toast.LENGTH_SHORT);
                } else {
                    handleEnrollError(errorResponse);
                }
                break;
            case 3:
                // Code 3 hides the keyboard and re-enables the login button so the user can retry,
                // then shows the no-network toast.
                if (getContext() != null && getView() != null) {
                    SnapUtils.hideKeyboard(getContext(), getView().getRootView());
                }
                final UserLoginFragment2 loginFragment = findUserLoginFragment();
                if (loginFragment != null) {
                    loginFragment.resetLoginButton();
                }
                uiHelper.showToastResource(R.string.no_network_message, Toast.LENGTH_SHORT);
                break;
            case 5:
                handleLoginFailure();
                break;
            case 7:
                showTenantArchivedDialog(getString(R.string.tenant_archived_message), R.string.tenant_archived);
                break;
            // Code 4 shows the disabled-account dialog, which also flags the device blocked, and
            // records a deactivation row carrying the decrypted credential.
            case 4:
                showDeviceErrorDialog(getString(R.string.account_disabled_content), R.string.account_disabled);
                final EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
                eventLogBuilder.setUserId(null);
                eventLogBuilder.setUserName(null);
                eventLogBuilder.setDeviceName(null);
                eventLogBuilder.setClassName(DeviceLoginFragment.class.getSimpleName());
                eventLogBuilder.setMethodName("handleAuthFailure");
                eventLogBuilder.setErrorCode(null);
                eventLogBuilder.setStackTrace(null);
                eventLogBuilder.setThreadId(Thread.currentThread().getId());
                eventLogBuilder.setLogLevel(LogLevel.INFO);
                eventLogBuilder.setCategory(LogCategory.TENANT);
                eventLogsDaoHelper.saveLog(EventLog.createWithCredential("el_device_deactivated", deviceId,
                        eventLogBuilder, decryptCredential()));
                break;
            default:
                break;
        }
    }

    /**
     * Returns the child registered under tag_user_login, or null when another child, such as the
     * PIN pad or UserFragment, occupies the container.
     */
    private UserLoginFragment2 findUserLoginFragment() {
        if (getChildFragmentManager() == null) {
            return null;
        }
        final Fragment fragment = getChildFragmentManager().findFragmentByTag("tag_user_login");
        if (fragment instanceof UserLoginFragment2) {
            return (UserLoginFragment2) fragment;
        }
        return null;
    }

    /**
     * Same lookup as findUserLoginFragment for the tag_user child.
     */
    private UserFragment findUserFragment() {
        if (getChildFragmentManager() == null) {
            return null;
        }
        final Fragment fragment = getChildFragmentManager().findFragmentByTag("tag_user");
        if (fragment instanceof UserFragment) {
            return (UserFragment) fragment;
        }
        return null;
    }

    /**
     * Maps the server error code from an enrollment response to UI and storage actions. It does
     * nothing when the fragment has no activity. Most branches post their UI work to the
     * activity's UI thread, and the shared eventLogBuilder gets its level and category inside each
     * branch that saves a row. Codes not listed only reset the force-update flag and close
     * progress.
     */
    private void handleEnrollError(final ErrorResponse errorResponse) {
        if (getActivity() != null) {
            dismissProgress();

            final int errorCode = errorResponse.getCode();
            // Resets the flag to 0 first so a previous force-update state does not persist; for
            // example code 103 then sets it back to 1 below, while code 101 leaves it at 0.
            setForceUpdateFlag(0);
            final EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
            eventLogBuilder.setUserId(null);
            eventLogBuilder.setUserName(null);
            eventLogBuilder.setDeviceName(null);
            eventLogBuilder.setClassName(DeviceLoginFragment.class.getSimpleName());
            eventLogBuilder.setMethodName("handleError");
            eventLogBuilder.setErrorCode(null);
            eventLogBuilder.setStackTrace(null);
            eventLogBuilder.setThreadId(Thread.currentThread().getId());
            // The description concatenates username, deployment id, auth type and
            // password-required flag from the stored login data; it is saved only by the branches
            // that write a log row.
            eventLogBuilder.setDescription("enrollmentId :" + userLoginData.getUsername() + "deploymentId :" + userLoginData.getDeploymentId() + ";userAuthType :" + userLoginData.getUserAuthType() + ";" +
                    "passwordRequired :" + userLoginData.isEnrollmentPasswordRequired());

            // Codes 101 and 102 clear the password and show the generic error toast through
            // handleLoginFailure.
            if (errorCode == 101 || errorCode == 102) {
                handleLoginFailure();
            } else if (errorCode == 103
                    || errorCode == 485
                    || errorCode == 484) {
                // Codes 103, 485 and 484 persist the force-update state and the exact code in
                // settings before showing the upgrade dialog, so later requestLogin calls also
                // route to the upgrade dialog.
                setForceUpdateFlag(1);
                settings.setForceUpdateRequired(true);
                settings.setForceUpdateErrorCode(errorCode);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unenrollDevice(userLoginData.getDeviceId());
                    }
                });
            } else if (errorCode == 480) {
                // Code 480 is handled like error code 4 in handleLoginUiData: disabled-account
                // dialog plus a deactivation row with the decrypted credential.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDeviceErrorDialog(getString(R.string.account_disabled_content), R.string.account_disabled);
                        eventLogBuilder.setLogLevel(LogLevel.INFO);
                        eventLogBuilder.setCategory(LogCategory.TENANT);
                        eventLogsDaoHelper.saveLog(EventLog.createWithCredential("el_device_deactivated", deviceId, eventLogBuilder, decryptCredential()));
                    }
                });
            } else if (errorCode == 491) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTenantArchivedDialog(getString(R.string.tenant_archived_message), R.string.tenant_archived);
                    }
                });
            } else if (errorCode == 104 || errorCode == 106) {
                // Codes 104 and 106 share the limit dialog and an ERROR-level row without the
                // credential.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDeviceErrorDialog(getString(R.string.enroll_reached_limit_message), R.string.enroll_reached_limit_title);

                        eventLogBuilder.setLogLevel(LogLevel.ERROR);
                        eventLogBuilder.setCategory(LogCategory.TENANT);
                        eventLogsDaoHelper.saveLog(EventLog.create("el_device_enrollment_reached", deviceId, eventLogBuilder));
                    }
                });
            } else if (errorCode == 105) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDeviceErrorDialog(getString(R.string.enroll_internal_error_message), R.string.enroll_internal_error_title);

                        eventLogBuilder.setLogLevel(LogLevel.ERROR);
                        eventLogBuilder.setCategory(LogCategory.TENANT);
                        eventLogsDaoHelper.saveLog(EventLog.create("el_server_down", deviceId, eventLogBuilder));
                    }
                });
            } else if (errorCode == 481) {
                // Code 481 runs without posting to the UI thread; deleteDeviceUser starts a
                // confirmation through the deletion helper.
                Logger.logWithName("LoginActivity handleError", "deleteDeviceUser");
                deleteDeviceUser(deviceId);
            } else if (errorCode == 482) {
                getActivity().runOnUiThread(new Runnable() {
                    @SuppressLint("StringFormatInvalid")
                    @Override
                    public void run() {

                        // Fills the wrong-user message with the error data from the response and
                        // the tenant name from this device's stored record; the same error data
                        // goes into the log row.
                        final DeviceRecord curDevRecord = settings.getDeviceRecord(deviceId);

                        showDeviceErrorDialog(getString(R.string.wrong_user_content, errorResponse.getErrorData(), curDevRecord.getTenantName()), R.string.title_wrong_user);

                        eventLogBuilder.setLogLevel(LogLevel.ERROR);
                        eventLogBuilder.setCategory(LogCategory.TENANT);
                        eventLogsDaoHelper.saveLog(EventLog.createWithDetail("el_device_already_exist", deviceId, eventLogBuilder, errorResponse.getErrorData()));
                    }
                });
            }
        }
    }

    /**
     * Stores the flag together with the installed versionCode, so both values describe the same
     * build. Any exception, for example from a missing context or package lookup, is logged and
     * swallowed, leaving the preferences unchanged or partly written.
     */
    private void setForceUpdateFlag(final int forLatestuPgrade) {
        try {
            PreferenceUtils.putInt(PreferenceUtils.getPreferences(getContext()), "forceUpdate", forLatestuPgrade);
            PreferenceUtils.putInt(PreferenceUtils.getPreferences(getContext()), "currentVersionCode", getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode);
        } catch (Exception e) {
            Logger.logError("[LoginActivity][setForceUpdateFlag] Exception occurred:" + e);
        }
    }

    /**
     * Despite the name, only asks the upgrade helper to show its dialog for this device; nothing
     * happens without an activity.
     */
    private void unenrollDevice(final String deviceId) {
        if (getActivity() == null) {
            return;
        }

        forceUpgradeHelper.showUpgradeDialogIfNeeded(getActivity(), deviceId);
    }

    /**
     * Saves the id in the device id store before asking for confirmation, then acts when the
     * helper reports completion. If any stored device ids remain, every tenant in the current list
     * gets its list index as its position (three tenants get 0, 1 and 2), the first tenant becomes
     * the selected device and tenant, and DELETE_DEVICE_CONTAINER announces the removed id. With
     * no ids left, the initial LoginActivity replaces this activity.
     */
    private void deleteDeviceUser(final String deviceId) {
        appConfig.saveDeviceId(deviceId);
        deleteDeviceHelper.confirmDeleteTenant(deviceId, getActivity(), new DeleteDeviceCallback() {
            @Override
            public void onComplete() {
                //show login screen if there is no device left
                if (appConfig.getStoredDeviceIds().size() > 0) {
                    List<DeviceLogin> deviceLogins = multiTenantUtils.getTenantList();
                    for (int i = 0; i < deviceLogins.size(); i++) {
                        DeviceLogin deviceLogin = deviceLogins.get(i);
                        appSharedPreferences.setTenantPosition(deviceLogin.getDeviceId(), i);
                    }
                    List<DeviceLogin> deviceLoginList = multiTenantUtils.getTenantList();
                    // Assumes the tenant list is non-empty whenever stored ids remain, since index
                    // 0 is read without a check.
                    String selectedDeviceId = deviceLoginList.get(0).getDeviceId();
                    appConfig.resetDeviceId(selectedDeviceId);
                    appConfig.setTenantId(deviceLoginList.get(0).getTenantId());

                    final Map<String, Object> params = new ConcurrentHashMap<>();
                    params.put("deletedDeviceId", deviceId);
                    messengerUtils.sendMessage("DELETE_DEVICE_CONTAINER", params);
                } else {
                    // need to show initial login screen
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Posts to the UI thread because handleEnrollError may call it off that thread. It clears the
     * typed password, stops progress on both possible children, shows the error toast and hides
     * the keyboard.
     */
    private void handleLoginFailure() {
        Logger.logWithName("Login failure", "LoginFailure");
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final UserLoginFragment2 userLoginFragment = findUserLoginFragment();
                if (userLoginFragment != null) {
                    userLoginFragment.clearPassword();
                    userLoginFragment.hideProgress();
                }
                final UserFragment userFragment = findUserFragment();
                if (userFragment != null) {
                    userFragment.hideProgress();
                }
                uiHelper.showToastResource(R.string.error_enroll, Toast.LENGTH_SHORT);

                if (getContext() != null && getView() != null) {
                    SnapUtils.hideKeyboard(getContext(), getView().getRootView());
                }
            }
        });
    }

    /**
     * Replaces whatever child is shown with a fresh UserFragment under tag_user, which
     * findUserFragment relies on. clearChildFragments commits its own removal first, and the
     * back-stack entry lets back return to the previous child.
     */
    private void showUserFragment() {
        if (getChildFragmentManager() == null) {
            return;
        }

        clearChildFragments();

        final UserFragment fragment = UserFragment.newInstance(this, userLoginData);
        final FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.displayFragment, fragment, "tag_user");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Same as showUserFragment for UserLoginFragment2 under tag_user_login; refreshUi calls it on
     * GET_USER_PASSWORD to switch from the user screen to password entry.
     */
    private void showUserLoginFragment() {
        if (getChildFragmentManager() == null) {
            return;
        }

        clearChildFragments();

        final UserLoginFragment2 fragment = UserLoginFragment2.newInstance(userLoginData, this);
        final FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.displayFragment, fragment, "tag_user_login");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Removes every child, including the PIN pad, in one transaction committed before the caller's
     * replace transaction.
     */
    private void clearChildFragments() {
        if (getChildFragmentManager() == null) {
            return;
        }

        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction fragmentTransaction = fm.beginTransaction();
        final List<Fragment> oldFragments = fm.getFragments();
        for (Fragment oldFragment : oldFragments) {
            fragmentTransaction.remove(oldFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Clears the UserFragment's input if that child is shown; otherwise nothing happens.
     */
    public void resetUserFragment() {
        final UserFragment fragment = findUserFragment();
        if (fragment != null) {
            fragment.clear();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Set the device ID to this fragment
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Wires the static parts of the layout. Needs userLoginData loaded, because the auth type
     * decides the forgot-password link's visibility.
     */
    private void setupViews(View rootView) {
        final View forgotPasswordView = rootView.findViewById(R.id.forgot_password);
        // pad the root view above the navigation bar
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            // Pads only the bottom by the navigation bar height and returns the insets unconsumed
            // so other listeners still see them.
            final int types = WindowInsetsCompat.Type.navigationBars();
            final Insets navigationBar = insets.getInsets(types);
            v.setPadding(0, 0, 0, navigationBar.bottom);
            return insets;
        });

        // Enrollment-id and USER_AZURE_AD_ENROLLED devices hide the link with INVISIBLE, which
        // keeps its layout space; normal devices show it; any other type keeps the visibility from
        // the layout.
        final boolean shouldKeepForgotPassword = userLoginData.getUserAuthType().equals(UserAuthType.USER_ENROLLMENT_ID_ENROLLED)
                || userLoginData.getUserAuthType().equals(UserAuthType.USER_AZURE_AD_ENROLLED);
        final boolean shouldShowForgotPassword = userLoginData.getUserAuthType().equals(UserAuthType.USER_NORMAL_ENROLLED);

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                sendPasswordReset();
            }
        });

        if (shouldKeepForgotPassword) {
            forgotPasswordView.setVisibility(View.INVISIBLE);
        } else if (shouldShowForgotPassword) {
            forgotPasswordView.setVisibility(View.VISIBLE);
        }

        final LinearLayout loginLayout = (LinearLayout) rootView.findViewById(R.id.login_layout_root);
        final Button viewEventLogsBtn = (Button) rootView.findViewById(R.id.viewEventLogsButton);

        // a two-finger press of at least three seconds reveals the event logs button
        loginLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // action is read but the decision uses only the pointer count and the time since
                // the gesture's first down.
                final int action = event.getActionMasked();
                final long duration = event.getEventTime() - event.getDownTime();

                // The reveal needs two fingers down at least 3000 ms after the first touch; for
                // example, a second finger landing 3200 ms after the first shows the button. Every
                // other event is consumed by returning true.
                if (event.getPointerCount() == 2 && duration >= 3000L) {
                    viewEventLogsBtn.setVisibility(View.VISIBLE);
                    return false;
                }
                return true;
            }
        });

        viewEventLogsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), EventLogsActivity.class);
                startActivity(intent);
                // Hides the button again so each visit needs the gesture again.
                viewEventLogsBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Clears both exit-policy entries under EMPTY_DEVICE_ID, the key set by
     * showTenantArchivedDialog, then lets the user screen start a new login.
     */
    private void onEmptyDeviceDialogOk(View v) {
        settings.removeExitPolicyKey("EMPTY_DEVICE_ID");
        settings.setExitPolicyFlag("EMPTY_DEVICE_ID", false);

        final UserFragment fragment = findUserFragment();
        if (fragment != null) {
            fragment.resetLoginState();
        }
    }

    /**
     * Undoes the per-device exit-policy entry set by showDeviceErrorDialog and resets the user
     * screen if it is shown.
     */
    private void onDeviceDialogOk(View v) {
        settings.removeExitPolicyDeviceId(deviceId);

        final UserFragment fragment = findUserFragment();
        if (fragment != null) {
            fragment.resetLoginState();
        }
    }

    /**
     * Starts password recovery for this device's deployment id with the user name typed into the
     * login child; the completion callback does nothing.
     */
    private void sendPasswordReset() {
        if (getActivity() == null) {
            return;
        }

        // The user name stays empty when no password-login child is shown, for example on the
        // enrollment-id screen.
        String serial = "";

        if (findUserLoginFragment() != null) {
            serial = findUserLoginFragment().getUserName();
        }

        passwordRecoveryHelper.startRecovery(
                getActivity(),
                serial,
                new PasswordRecoveryCallback() {
                    @Override
                    public void onComplete() {
                    }

                },
                this.userLoginData.getDeploymentId()
        );
    }


    /**
     * Runs on the UI thread because it may be called from login callbacks. The single dialog is
     * reused, so repeated calls only reset its message and show it again.
     */
    public void showLoginProgress() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
                progressDialog.setMessage(getString(R.string.text_login_in_progress));
                progressDialog.show();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the id from the arguments before loadUserLoginData, since that and every later
        // step look up data by deviceId; newInstance always supplies the arguments.
        final View rootView = inflater.inflate(R.layout.layout_device_login_id_fragment, container, false);

        this.deviceId = getArguments().getString(DEVICE_ID_KEY);
        loadUserLoginData();

        setupViews(rootView);

        // With a container PIN set, the PIN pad (PinFragment, verify mode) stands for the login.
        if (settings.getContainerPin(deviceId) != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.displayFragment,
                    PinFragment.newInstance(deviceId, PinLockActivity.MODE_VERIFY_PIN), PIN_TAG).commit();
        } else if (userLoginData.getUserAuthType() == UserAuthType.USER_ENROLLMENT_ID_ENROLLED) {
            showUserFragment();
        } else if (userLoginData.getUserAuthType() == UserAuthType.USER_NORMAL_ENROLLED) {
            showUserLoginFragment();
        } else if (userLoginData.getUserAuthType() == UserAuthType.USER_AZURE_AD_ENROLLED) {
            showUserFragment();
        } else {
            // An unknown auth type leaves the container empty and only logs the data.
            Logger.logDebug("[DeviceLoginFragment][onCreateView] invalid userloginData :" + userLoginData);
        }
        return rootView;
    }

    /**
     * Undoes the subscriptions from onResume so a paused fragment neither handles refresh messages
     * nor shows archive dialogs.
     */
    @Override
    public void onPause() {
        super.onPause();
        messengerUtils.unsubscribe(refreshListener);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(tenantArchivedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        messengerUtils.subscribe(refreshListener);

        // The messenger subscription is made even when hidden, but the refresh and receiver
        // registration happen only while visible; setUserVisibleHint refreshes once the page
        // becomes visible.
        if (!getUserVisibleHint()) {
            return;
        }

        onResumeRefresh();

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(tenantArchivedReceiver, new IntentFilter("INTENT_TENANT_ARCHIVED"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(tenantArchivedReceiver, new IntentFilter("INTENT_INACTIVE_TENANT_ARCHIVED"));
    }

    /**
     * Returns an empty string unless both the stored secret for this device and the device key are
     * present; otherwise the secret is decrypted with the device key.
     */
    private String decryptCredential() {
        String secretKey = deviceRegistrationManager.getSecretKey(deviceId);
        String encodedKey = "";
        byte[] privateKey = CryptoUtils.getDeviceKey(getContext());

        if (secretKey != null && !secretKey.isEmpty() && privateKey.length > 0) {
            encodedKey = CryptoUtils.decrypt(privateKey, secretKey);
        }

        return encodedKey;
    }

    /**
     * Rebuilds userLoginData from storage for deviceId. A missing username or password becomes an
     * empty string rather than being passed to decrypt. The request type is always LOGIN, and the
     * enrollment manager gets the current activity when one exists.
     */
    private void loadUserLoginData() {
        userLoginData = new UserLoginData();
        byte[] privateKey = CryptoUtils.getDeviceKey(getContext());

        String username = deviceRegistrationManager.getUsername(deviceId);
        if (username != null) {
            String uName = CryptoUtils.decrypt(privateKey, username);
            username = uName;
        } else {
            username = "";
        }
        String password = deviceRegistrationManager.getPassword(deviceId);
        if (password != null) {
            String passwd = CryptoUtils.decrypt(privateKey, password);
            password = passwd;
        } else {
            password = "";
        }
        userLoginData.setDeviceId(deviceId);
        userLoginData.setUsername(username);
        userLoginData.setPassword(password);
        userLoginData.setUserAuthType(UserAuthType.getUserAuthType(deviceRegistrationManager.getUserAuthType(deviceId)));
        userLoginData.setEnrollmentId(appConfig.getEnrollmentId(deviceId));
        userLoginData.setDeploymentId(deviceRegistrationManager.getDeploymentId(deviceId));
        userLoginData.setTenantId(appSharedPreferences.getTenantId(deviceId));
        userLoginData.setLoginRequestType(EnrollmentType.LOGIN);

        if (getActivity() != null) {
            enrollmentManager.setActivity(getActivity());
        }
    }

    /**
     * Hides the keyboard and marks the login child busy before deciding the route. With a pending
     * forced update for this device the upgrade dialog is shown and no login request is sent;
     * otherwise the given data goes to the enrollment manager, whose result later arrives through
     * refreshUi.
     */
    @Override
    public void requestLogin(final UserLoginData loginData) {
        if (getContext() != null && getView() != null) {
            SnapUtils.hideKeyboard(getContext(), getView().getRootView());
        }

        final UserLoginFragment2 loginFragment = findUserLoginFragment();
        if (loginFragment != null) {
            loginFragment.onLoginRequested();
        }

        if (settings.isForceUpdateRequired(deviceId)) {
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    forceUpgradeHelper.showUpgradeDialogIfNeeded(getActivity(), loginData.getDeviceId());
                }
            });
        } else {
            enrollmentManager.login(loginData);
        }
    }

    /**
     * Covers pages that become visible after they were resumed, where onResume skipped its
     * refresh; only the refresh runs here, not the receiver registration.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResumeRefresh();
        }
    }

    /**
     * This screen reports false, and the setter below ignores its value.
     */
    @Override
    public boolean isEnrolledViaScanner() {
        return false;
    }

    @Override
    public void setEnrolledViaScanner(boolean val) {

    }

    /**
     * Returns this typed as the login-child listener for code that needs only that interface.
     */
    public UserLoginFragment2.UserLoginListener asLoginCallback() {
        return this;
    }

    /**
     * Returns this typed as the user-child callback.
     */
    public UserFragment.UserCallback asUserCallback() {
        return this;
    }

    /**
     * No action is taken for user actions reported by a child.
     */
    @Override
    public void onUserAction() {
    }
}
