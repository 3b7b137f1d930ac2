/*
 * Shows a PIN pad whose behaviour depends on pinMode: 0 creates a PIN, 1 confirms it and 2
 * verifies it. PinLockView reports a full entry through pinListener.onComplete to onPinEntered,
 * which dispatches on the current mode. Create keeps the entry in enteredPin and switches to
 * confirm; confirm either saves the encrypted PIN and finishes the activity with result 1, or goes
 * back to create. Verify compares the entry with the decrypted stored PIN and, on a match, starts
 * pending replications and sends DEVICE_LOGIN_COMPLETED. Injected fields are filled in
 * onCreateView, and back handling exists only between onResume and onPause.
 */
package net.quaritor.snap.ui.activities.fragments;

import messaging.MessengerUtils;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.snap.R;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.enrollment.UserLoginData;
import net.quaritor.snap.module.enrollment.utils.DeviceCredentialsHelper;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.ui.activities.CatalogueActivity;
import net.quaritor.snap.ui.activities.base.BaseFragment;
import net.quaritor.snap.ui.views.pinlockview.IndicatorDots;
import net.quaritor.snap.ui.views.pinlockview.PinLockView;
import net.quaritor.snap.ui.views.pinlockview.PinLockListener;
import net.quaritor.snap.utils.CryptoUtils;
import net.quaritor.snap.utils.DialogHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;

import registration.DeviceRegistrationManager;

import dialogs.DialogStyle;
import dialogs.UserAuthType;

public class PinFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    private static final String DEVICE_ID_ARG = "deviceId";
    private static final String PIN_MODE_ARG = "CURRENT_PIN_MODE";
    public static final String TAG = "PinLockView";

    private NestedScrollView scrollView;
    private PinLockView pinLockView;
    private IndicatorDots indicatorDots;
    private TextView forgetPinView;

    /**
     * 0 is create, 1 is confirm and 2 is verify; switchToCreateMode and switchToConfirmMode change
     * it during the PIN flow.
     */
    private int pinMode;
    private String deviceId;
    /**
     * Built in onCreateView from the stored credentials and sent as the payload of
     * DEVICE_LOGIN_COMPLETED after a successful verify.
     */
    private UserLoginData userLoginData;

    /**
     * These fields are filled by injectMembers in onCreateView, so they are null until that call
     * runs.
     */
    @Inject
    private UiHelper uiHelper;
    @Inject
    private GlobalSettingsManager globalSettingsManager;
    @Inject
    private DeviceRegistrationManager deviceRegistrationManager;
    @Inject
    private EventLogsDaoHelper eventLogsDaoHelper;
    @Inject
    private DeviceIdStore appConfig;

    @Inject
    private MessengerUtils messenger;

    @Inject
    private DeviceCredentialsHelper usernameHelper;

    @Inject
    private DialogHelper dialogHelper;

    @Inject
    private ReplicationManager replicationManager;

    /**
     * Only onComplete acts on the PIN; the other two callbacks just log, and onPinChange logs only
     * the length.
     */
    private PinLockListener pinListener = new PinLockListener() {
        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
            Logger.logDebug("[PinLockActivity][PinLockListener] Pin changed, " +
                    "new length " + pinLength);
        }

        @Override
        public void onEmpty() {
            Logger.logDebug("[PinLockActivity][PinLockListener] Pin empty");
        }

        @Override
        public void onComplete(String pin) {
            Logger.logDebug("[PinLockActivity][PinLockListener]Pin complete");
            PinFragment.this.onPinEntered(pin);
        }
    };

    /**
     * Holds the first entry between create and confirm; a mismatch does not clear it, but the next
     * accepted create entry overwrites it.
     */
    private String enteredPin = "";

    /**
     * At most one of these is set at a time: the dispatcher callback on API 33 and above, the
     * AndroidX callback below it.
     */
    private OnBackInvokedCallback backInvokedCallback;
    private OnBackPressedCallback backPressedCallback;

    /**
     * Also clears the pad, so every mode switch starts from an empty entry. A pinMode outside 0 to
     * 2 leaves the link's visibility unchanged.
     */
    private void updateForgetPinVisibility() {
        pinLockView.clearPin();
        switch (pinMode) {
            case 0: // Create mode
                forgetPinView.setVisibility(View.GONE);
                break;
            case 1: // Confirm mode
                forgetPinView.setVisibility(View.GONE);
                break;
            case 2: // Verify mode
                forgetPinView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void switchToConfirmMode() {
        pinMode = 1;
        updateForgetPinVisibility();
    }

    private void switchToCreateMode() {
        pinMode = 0;
        updateForgetPinVisibility();
    }

    /**
     * The event log entry carries no device, app or user fields, only the tag, action, thread,
     * level and category.
     */
    private void handleConfirmPin(String pin) {
        EventLog.EventLogBuilder builder = new EventLog.EventLogBuilder();
        builder.setDeviceId(null);
        builder.setEnvironmentId(null);
        builder.setAppId(null);
        builder.setTag("PINFragment");
        builder.setAction("handleConfirmPin");
        builder.setDeviceName(null);
        builder.setUsername(null);
        builder.setThreadId(Thread.currentThread().getId());
        builder.setLevel(LogLevel.INFO);
        builder.setCategory(LogCategory.TENANT);

        if (enteredPin.equals(pin) && !enteredPin.isEmpty()) {
            // The stored PIN is checked before savePin runs, so the log records "el_pin_set" the
            // first time and "el_pin_updated" when a PIN already existed.
            if (globalSettingsManager.getStoredPin(deviceId) == null) {
                eventLogsDaoHelper.saveLog(EventLog.create("el_pin_set", appConfig.getStoredDeviceId(), builder));
            } else {
                eventLogsDaoHelper.saveLog(EventLog.create("el_pin_updated", appConfig.getStoredDeviceId(), builder));
            }
            globalSettingsManager.savePin(CryptoUtils.encrypt(CryptoUtils.getKey(getContext()), pin), deviceId);
            deviceRegistrationManager.updateRegistration(null, deviceId);
            uiHelper.showToast(getString(R.string.message_pin_successfully_created), Toast.LENGTH_SHORT);
            getActivity().setResult(1);
            getActivity().finish();
        } else {
            // On a mismatch the user goes back to create mode and must enter the PIN twice again.
            uiHelper.showToast(getString(R.string.message_mismatch_pin), Toast.LENGTH_SHORT);
            switchToCreateMode();
        }
    }

    /**
     * Accepts the entry only when its length equals the configured PIN length; otherwise nothing
     * happens and the mode stays create. For example, with a length of 4, "123" is ignored.
     */
    private void handleCreatePin(String pin) {
        if (!pin.isEmpty() && pin.length() == globalSettingsManager.getPinLength(deviceId)) {
            enteredPin = pin;
            switchToConfirmMode();
        }
    }

    /**
     * The parameter shadows the enteredPin field, so this compares the just-typed PIN, not the
     * first entry from create mode. A wrong PIN clears the pad and shows a toast, with no attempt
     * limit here.
     */
    private void handleVerifyPin(String enteredPin) {
        String storedPin = CryptoUtils.decrypt(CryptoUtils.getKey(getContext()), globalSettingsManager.getStoredPin(deviceId));
        if (storedPin != null && storedPin.equals(enteredPin)) {
            Logger.logDebugLong("[PINFragment][handleVerifyPin] Start pending replications");
            replicationManager.startPendingReplications(deviceId);
            // userLoginData carries the same deviceId that onCreateView set, so this enables the
            // flag for the device being verified.
            appConfig.enableDeviceIdFlag(userLoginData.getDeviceId());
            Map<String, Object> map = new HashMap<>();
            map.put("userLoginData", userLoginData);
            messenger.sendMessage("DEVICE_LOGIN_COMPLETED", map);
        } else {
            pinLockView.clearPin();
            uiHelper.showToast(getString(R.string.message_incorrect_pin), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Reads the encrypted value from the registration manager, not from globalSettingsManager, and
     * inserts the decrypted result into the reset description; if nothing is stored, an empty
     * string is used.
     */
    private void onForgotPinClicked(View view) {
        String encryptedPin = deviceRegistrationManager.getEncryptedPin(deviceId);
        byte[] key = CryptoUtils.getKey(getContext());
        String password = "";
        if (encryptedPin != null) {
            password = CryptoUtils.decrypt(key, encryptedPin);
        }
        dialogHelper.showType2Dialog(
                getActivity(),
                R.drawable.ic_reset_pin,
                getString(R.string.reset_pin_title),
                getString(R.string.reset_pin_desc, new Object[]{password}),
                getString(R.string.text_ok),
                0,
                null,
                0,
                DialogStyle.DEFAULT
        );
    }

    public static PinFragment newInstance(String deviceId, int pinMode) {
        PinFragment fragment = new PinFragment();
        Bundle args = new Bundle();
        args.putString(DEVICE_ID_ARG, deviceId);
        args.putInt(PIN_MODE_ARG, pinMode);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Any pinMode outside 0 to 2 leaves the entry unhandled.
     */
    private void onPinEntered(String pin) {
        switch (pinMode) {
            case 0: // Create mode
                handleCreatePin(pin);
                break;
            case 1: // Confirm mode
                handleConfirmPin(pin);
                break;
            case 2: // Verify mode
                handleVerifyPin(pin);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pin_frag_layout, container, false);
        // The mode and device id come only from the arguments, so the fragment must be created
        // through newInstance or given equivalent arguments.
        deviceId = (String) getArguments().getString(DEVICE_ID_ARG);
        pinMode = (int) getArguments().getInt(PIN_MODE_ARG);
        userLoginData = new UserLoginData();
        userLoginData.setDeviceId(deviceId);

        // Must run before the next lines, which use usernameHelper and deviceRegistrationManager.
        ServiceLocator.getInstance().getInjector().injectMembers(PinFragment.this);

        String userName = usernameHelper.getDecryptedStoredKey(deviceId);
        String password = usernameHelper.getDecryptedRegistrationKey(deviceId);
        userLoginData.setUsername(userName);
        userLoginData.setPassword(password);
        userLoginData.setUserAuthType(UserAuthType.getUserAuthType(deviceRegistrationManager.getAuthType(deviceId)));

        scrollView = (NestedScrollView) view.findViewById(R.id.myScrollView);
        forgetPinView = (TextView) view.findViewById(R.id.forget_pin);
        pinLockView = (PinLockView) view.findViewById(R.id.pin_lock_view);
        indicatorDots = (IndicatorDots) view.findViewById(R.id.indicator_dots);
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(pinListener);

        pinLockView.setPinLength(globalSettingsManager.getPinLength(deviceId));
        TextView suggestCommentTxtVw = (TextView) view.findViewById(R.id.suggestCommentTxtVw);
        Object[] objArr = {"" + globalSettingsManager.getPinLength(deviceId)};
        suggestCommentTxtVw.setText(String.format(getString(R.string.pin_comment), objArr));

        indicatorDots.setIndicatorType(0);

        LinearLayout.LayoutParams indicatorParams =
                (LinearLayout.LayoutParams) indicatorDots.getLayoutParams();

        // Makes the dots row three key widths plus two horizontal gaps wide. For example, 72-pixel
        // keys with 16-pixel gaps give 3×72 + 2×16 = 248 pixels.
        indicatorParams.width =
                (getResources().getDimensionPixelOffset(R.dimen.pin_key_button_size) * 3) +
                        (2 * getResources().getDimensionPixelOffset(R.dimen.pin_key_horizontal_space));

        indicatorDots.setLayoutParams(indicatorParams);
        // Runs after the views are bound, because it uses pinLockView and forgetPinView.
        updateForgetPinVisibility();
        forgetPinView.setOnClickListener(v -> onForgotPinClicked(v));

        return view;
    }

    @Override
    public void onResume() {
        // Registering on every resume and removing on every pause keeps the back callback in place
        // only while the fragment is resumed.
        super.onResume();
        // update default handling on back press
        registerBackHandler();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterBackHandler();
    }

    /**
     * Can be called when nothing is registered; both fields end up null, so a later register
     * starts clean.
     */
    private void unregisterBackHandler() {
        if (backInvokedCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backInvokedCallback);
        }
        backInvokedCallback = null;
        if (backPressedCallback != null) {
            backPressedCallback.remove();
            backPressedCallback = null;
        }
    }

    /**
     * Unregisters first, so repeated resumes never stack callbacks. The registered callback
     * receives the back event, and in create and confirm mode it does nothing with it.
     */
    void registerBackHandler() {
        unregisterBackHandler();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().getOnBackInvokedDispatcher()
                    .registerOnBackInvokedCallback(
                            android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                            backInvokedCallback = new OnBackInvokedCallback() {
                                @Override
                                public void onBackInvoked() {
                                    Logger.logError("[DeviceCatalogFragment][onViewCreated][onBackInvoked] " +
                                            "back press received here");
                                    // Only verify mode forwards back to the host, and only when
                                    // the host is a CatalogueActivity.
                                    if (pinMode == 2) {
                                        FragmentActivity activity = getActivity();
                                        if (activity instanceof CatalogueActivity) {
                                            ((CatalogueActivity) activity).onBackPress();
                                        }
                                    }
                                }
                            }
                    );
        } else {
            // For older devices
            requireActivity().getOnBackPressedDispatcher().addCallback(
                    backPressedCallback = new OnBackPressedCallback(true) {
                        @Override
                        public void handleOnBackPressed() {
                            Logger.logError("[DeviceCatalogFragment][onViewCreated]" +
                                    "[handleOnBackPressed] back press received here");
                            if (pinMode == 2) {
                                FragmentActivity activity = getActivity();
                                if (activity instanceof CatalogueActivity) {
                                    ((CatalogueActivity) activity).onBackPress();
                                }
                            }
                        }
                    }
            );
        }
    }
}
