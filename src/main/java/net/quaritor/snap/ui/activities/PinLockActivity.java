/*
 * Lets the user set a new PIN for one device, or verify the stored PIN and then replace it, with
 * every new PIN entered twice. onCreate reads the "deviceId" and "source" extras and picks the
 * mode and stage. The keypad listener passes each completed entry to processPinEntered, which
 * moves the pinMode/stage state machine forward. handleConfirmPin encrypts and saves the matching
 * PIN, then finishes once the reset is acknowledged. onResume checks for a deleted, deactivated,
 * archived or wiped tenant before the user can go on, and a message subscriber handles deleted
 * device containers.
 */
package net.quaritor.snap.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import java.util.List;

import messaging.Message2;
import messaging.MessageSubscriber;
import messaging.MessengerUtils;
import preferences.AppSharedPreferences;
import registration.DeviceRegistrationManager;
import login.DeviceLogin;
import net.quaritor.snap.R;
import net.quaritor.snap.database.UserInfoDaoHelper;
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper;
import net.quaritor.snap.database.WorkflowViewsInfoDaoHelper;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.model.PinSettings;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.appsyncmanager.AppSyncManager;
import net.quaritor.snap.module.enrollment.utils.TenantDeletionHelper;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.logging.LoggingStorageUtils;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.pin.AcknowledgePINResetUpdater;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.ui.views.pinlockview.IndicatorDots;
import net.quaritor.snap.ui.views.pinlockview.PinLockListener;
import net.quaritor.snap.ui.views.pinlockview.PinLockView;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;
import net.quaritor.snap.utils.WorkScheduler;
import net.quaritor.snap.utils.MultiTenantUtils;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.CryptoUtils;
import net.quaritor.snap.utils.NotificationUtils;
import net.quaritor.snap.utils.PreferenceUtils;
import callbacks.DeleteDeviceCallback;
import dialogs.DialogStyle;

public class PinLockActivity extends BaseActivity {

    public static final String TAG = "PinLockView";

    /**
     * These two counts size the indicator dot row in onCreate to one keypad row: two horizontal
     * gaps plus three key widths.
     */
    public static final int SPACE_KEY_COUNT = 2;
    public static final int PIN_KEY_COUNT = 3;
    public static final int PIN_RESULT_CANCELED = -1;
    /**
     * Passed to setResult only after a confirmed PIN has been saved and the reset acknowledgement
     * has completed.
     */
    public static final int PIN_RESULT_OK = 1;
    public static final int PIN_RESULT_FORGOT = 2;
    public static final String KEY_PIN_START_MODE = "startMode";
    public static final int MODE_SET_UP_PIN = 0;
    public static final int MODE_CONFIRM_PIN = 1;
    public static final int MODE_VERIFY_PIN = 2;



    /**
     * SETUP_PIN is used when no stored PIN decrypts to a non-empty value, or when the screen is
     * opened from a notification; UPDATE_PIN makes the user prove the old PIN first.
     */
    enum PinMode {SETUP_PIN, UPDATE_PIN}


    /**
     * SETUP_PIN runs SET_NEW then CONFIRM_NEW; UPDATE_PIN runs VERIFY_OLD, SET_NEW, CONFIRM_NEW. A
     * mismatch or back press in CONFIRM_NEW returns to SET_NEW.
     */
    enum Stage {VERIFY_OLD, SET_NEW, CONFIRM_NEW}

    /**
     * Narrow callback type handed to acknowledgePinReset so the activity can finish when the
     * acknowledgement completes.
     */
    public interface CompletionCallback extends callbacks.CompletionCallback {
    }

    /**
     * Holds the current and stored device ids and the tenant id; onResume, the delete handler and
     * the PIN save path all switch the current device through it.
     */
    @Inject
    private DeviceIdStore appConfig;

    @Inject
    private EventLogsDaoHelper eventLogsDaoHelper;

    @Inject
    private DialogFactory dialogFactory;

    @Inject
    private TenantDeletionHelper deleteDeviceHelper;

    @Inject
    private DeviceRegistrationManager deviceRegistrationManager;

    @Inject
    private WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper;

    @Inject
    private WorkflowViewsInfoDaoHelper workflowViewsInfoDaoHelper;

    @Inject
    private UserInfoDaoHelper userInfoDaoHelper;

    @Inject
    private LoggingStorageUtils loggingStorageUtils;

    @Inject
    private MessengerUtils messengerUtils;

    @Inject
    private AppSharedPreferences appSharedPreferences;

    @Inject
    private GlobalSettingsManager globalSettingsManager;

    @Inject
    private AppSyncManager appSyncManager;

    @Inject
    private WorkScheduler workScheduler;

    @Inject
    private MultiTenantUtils multiTenantUtils;

    @Inject
    private UiHelper uiHelper;

    @Inject
    private NotificationUtils notificationUtils;

    @Inject
    private MultiAppsManager multiAppsManager;

    @Inject
    private WorkFlowSyncHandler workFlowSyncHandlerV1;

    @Inject
    private ReplicationManager replicationManager;

    @Inject
    private TaskPoolManager taskPoolManager;

    @Inject
    private AcknowledgePINResetUpdater acknowledgePINResetUpdater;

    private TextView statusTextView;

    private TextView forgetPinTextView;

    private View offlineLayout;

    private ScrollView pinSetupLayout;


    /**
     * Taken from the "deviceId" intent extra; it keys every settings, PIN and registration lookup
     * in this activity.
     */
    private String deviceId;

    /**
     * String form of appConfig.getAppIdFor(deviceId), built in onCreate and parsed back to an int
     * when the PIN is saved.
     */
    private String tenantId;

    private PinLockView pinLockView;
    /**
     * Only onComplete acts, passing the full entry to processPinEntered; length changes and
     * clearing are only logged.
     */
    private final PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
            Logger.logDebug("[PinLockActivity][PinLockListener] Pin changed, new length " + pinLength);
        }

        @Override
        public void onEmpty() {
            Logger.logDebug("[PinLockActivity][PinLockListener] Pin empty");
        }

        @Override
        public void onComplete(String aString) {
            Logger.logDebug("[PinLockActivity][PinLockListener]Pin complete");

            processPinEntered(aString);
        }
    };
    /**
     * pinMode and stage are set in onCreate, then advanced by processPinEntered, handleConfirmPin
     * and onBackPress.
     */
    private PinMode pinMode;
    private Stage stage;
    /**
     * Keeps the first entry of the new PIN between SET_NEW and CONFIRM_NEW; it starts empty, and
     * handleConfirmPin rejects an empty value, so confirmation cannot succeed before SET_NEW has
     * stored an entry.
     */
    private String settedPin = "";
    /**
     * Overwritten in onCreate by the "source" extra, which may be null; every check calls
     * equalsIgnoreCase on a literal, so a null source simply matches none of "NOTIFICATION",
     * "SETTINGS", "ENROLLMENT" or "CATALOG".
     */
    private String source = "";
    /**
     * Subscribed in onCreate. Handling is posted to the UI thread because it can start and finish
     * activities; any message type other than "DELETE_DEVICE_CONTAINER" is ignored.
     */
    MessageSubscriber messageSubscriber = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(final Message2 message) {
            PinLockActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (message.getType()) {
                        case  "DELETE_DEVICE_CONTAINER":
                            // The value stored under "deviceId" is what gets passed on as the
                            // deleted tenant's id.
                            String deletedTenantId = (String) message.getValue("deviceId");
                            deviceDeviceUserTaskCallbackReceived(deletedTenantId);
                            break;
                    }
                    }

                });
        }

    };

    /**
     * If any stored device ids remain, renumbers tenant positions and makes the first tenant the
     * default; otherwise sends the user to login.
     */
    private void deviceDeviceUserTaskCallbackReceived(String tenantId) {

        if (appConfig.getStoredDeviceIds().size() > 0) {

            // Each tenant's position becomes its list index, e.g. tenants [A, B, C] get positions
            // A=0, B=1, C=2.
            List<DeviceLogin> tenants = multiTenantUtils.getTenantList();
            for (int i = 0; i < tenants.size(); i++) {

                DeviceLogin deviceLogin = tenants.get(i);
                appSharedPreferences.setTenantPosition(
                        deviceLogin.getDeviceId(), i);
            }
            // The list is fetched again after the positions are written, and its index-0 entry
            // becomes the current device and tenant.
            List<DeviceLogin> tenantList = multiTenantUtils.getTenantList();
            //Update the very First entry as default
            String deletedTenantId = tenantList.get(0).getDeviceId();
            appConfig.resetDeviceId(deletedTenantId);
            appConfig.setTenantId(tenantList.get(0).getTenantId());

        } else if (!isFinishing()) {
            startActivity(new Intent(PinLockActivity.this, LoginActivity.class));
            finish();

        }

    }

    /**
     * Shown in place of the keypad when onCreate or the refresh button finds no network.
     */
    private void displayNoInternetUI() {

        offlineLayout.setVisibility(View.VISIBLE);
        pinSetupLayout.setVisibility(View.GONE);
    }

    /**
     * Also reapplies the prompt for the current mode and stage, so leaving the offline view shows
     * the right text and a cleared keypad.
     */
    private void displayPINSetUpUI() {

        offlineLayout.setVisibility(View.GONE);
        pinSetupLayout.setVisibility(View.VISIBLE);
        setUIBasedOnModeStage();
    }

    /**
     * Finds the tenant name for deviceId, leaving an empty string if no tenant matches, then
     * queues the delete work with the tenant code under the "DELETE_TENANT" tag.
     */
    private void executeDeleteTenantData() {
        String userEmail = "";

        for (DeviceLogin deviceLogin : multiTenantUtils.getTenantList()) {

            if (deviceId.equals(deviceLogin.getDeviceId())) {

                userEmail = deviceLogin.getTenantName();
                break;


            }

        }
        String tenantCode = appSharedPreferences.getTenantCode(deviceId);
        workScheduler.enqueueDeleteDeviceUser(this, deviceId, userEmail, tenantCode, "DELETE_TENANT", true, false);
    }

    /**
     * Applies the status bar inset to the root layout and passes 0 as the custom colour.
     */
    private void handleActionBar() {
        View rootView = findViewById(R.id.root_layout_pin_lock_activity);
        View statusBar = findViewById(R.id.status_bar_view_pin_lock_activity);
        handleStatusBarInsetAndCustomColor(0, rootView, statusBar);
    }

    /**
     * Compares the confirmation entry with settedPin. On a match it logs whether the PIN is new or
     * updated, saves it encrypted, clears the reset status and finishes once the reset is
     * acknowledged. On a mismatch it drops back to SET_NEW.
     */
    private void handleConfirmPin(String aString) {
        EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
        eventLogBuilder.setAppId(null);
        eventLogBuilder.setAppName(null);
        eventLogBuilder.setWorkflowId(null);
        eventLogBuilder.setClassName("PinLockActivity");
        eventLogBuilder.setMethodName("handleConfirmPin");
        eventLogBuilder.setStackTrace(null);
        eventLogBuilder.setErrorCode(null);
        eventLogBuilder.setThreadId(Thread.currentThread().getId());
        eventLogBuilder.setLogLevel(LogLevel.INFO);
        eventLogBuilder.setLogCategory(LogCategory.TENANT);
        PinSettings pinSettings = globalSettingsManager.getPinSettings(deviceId);
        // Only the length and the settings flags are logged, never the PIN, e.g. "pinLength
        // :4;pinMandatory :true;pinEnabled :false".
        eventLogBuilder.setMessage("pinLength :" + settedPin.length() + ";" + "pinMandatory :" + pinSettings.isPinMandatory() + ";" + "pinEnabled :" + pinSettings.isPinEnabled());
        if (settedPin.equals(aString) && !settedPin.isEmpty()) {

            // Checked before the new PIN is saved, so the event tells a first PIN ("el_pin_set")
            // apart from a replacement ("el_pin_updated").
            if (globalSettingsManager.getEncryptedPin(deviceId) == null) {
                EventLog event = EventLog.create("el_pin_set", deviceId, eventLogBuilder);
                event.setTenantId(tenantId);
                eventLogsDaoHelper.saveLog(event);
            } else {
                eventLogsDaoHelper.saveLog(EventLog.create("el_pin_updated", deviceId, eventLogBuilder));

            }
            // Only the encrypted form is stored; onCreate and VERIFY_OLD decrypt it with the same
            // device key.
            String encryptedPin = CryptoUtils.encrypt(CryptoUtils.getKey(PinLockActivity.this), aString);
            globalSettingsManager.saveEncryptedPin(encryptedPin, deviceId);
            deviceRegistrationManager.updatePinResetStatus(null, deviceId);
            uiHelper.showToast(getString(R.string.message_pin_successfully_created), Toast.LENGTH_SHORT);

            acknowledgePINResetUpdater.acknowledgePinReset(deviceId, new CompletionCallback() {
                @Override
                public void onComplete() {
                    // Everything below runs only after the acknowledgement completes, so the
                    // activity stays open until then.
                    setResult(PIN_RESULT_OK);
                    appConfig.setActiveDeviceId(deviceId);
                    appConfig.resetDeviceId(deviceId);
                    // Safe to parse, since tenantId was built with Integer.toString in onCreate.
                    appConfig.setTenantId(Integer.parseInt(tenantId));
                    PreferenceUtils.putBoolean(PreferenceUtils.getDefaultPreferences(PinLockActivity.this), "KEY_SHOULD_SHOW_ACTIVE_TENANT", true);
                    // Clears the pending flag and source that onCreate may have saved, so a later
                    // launch does not reopen PIN setup.
                    globalSettingsManager.setPinSetupPending(false, deviceId);
                    globalSettingsManager.setPinSetupSource(null, deviceId);
                    // Only setups started from a notification open the catalogue; every other
                    // source just finishes back to the caller.
                    if ("NOTIFICATION".equalsIgnoreCase(source)) {

                        Intent intent = new Intent(PinLockActivity.this, CatalogueActivity.class);
                        intent.putExtra("action", "ACTION_PIN_LOCK_ACTIVITY");
                        startActivity(intent);
                    }
                    finish();

                }
            });
        } else {
            //Pin does not match
            uiHelper.showToast(getString(R.string.message_mismatch_pin), Toast.LENGTH_SHORT);

            //Change back to SET_PIN stage

            stage = Stage.SET_NEW;
            // Restores the "set up" prompt for the current mode and clears the keypad for a fresh
            // first entry.
            setUIBasedOnModeStage();
        }
    }


    /**
     * A SET_NEW entry counts only if its length equals the configured PIN length. For example,
     * with a length of 4, a 4-digit entry is kept in settedPin and moves to CONFIRM_NEW, while any
     * other length is cleared without a message. VERIFY_OLD compares with the decrypted stored
     * PIN, and CONFIRM_NEW is passed to handleConfirmPin.
     */
    private void processPinEntered(String pin) {
        if (pinMode == PinMode.SETUP_PIN) {
            if (stage == Stage.SET_NEW) {
                if (pin.length() == globalSettingsManager.getPinLength(deviceId)) {
                    // The confirm prompt is set here because setUIBasedOnModeStage has no
                    // CONFIRM_NEW branch.
                    statusTextView.setText(getString(R.string.text_confirm_pin));
                    forgetPinTextView.setVisibility(View.GONE);
                    settedPin = pin;
                    pinLockView.clearPin();
                    stage = Stage.CONFIRM_NEW;
                } else {
                    //If length is not met, just clear the input
                    pinLockView.clearPin();
                }
            } else if (stage == Stage.CONFIRM_NEW) {
                handleConfirmPin(pin);
            }

        } else if (pinMode == PinMode.UPDATE_PIN) {
            if (stage == Stage.VERIFY_OLD) {
                // Decryption can return null, which the next line treats as a wrong PIN rather
                // than calling equals on it.
                String decrptedPin = CryptoUtils.decrypt(CryptoUtils.getKey(PinLockActivity.this), globalSettingsManager.getEncryptedPin(deviceId));
                if (decrptedPin != null && decrptedPin.equals(pin)) {
                    stage = Stage.SET_NEW;
                    setUIBasedOnModeStage();
                } else {
                    //pin does not match
                    //clear out the pin
                    pinLockView.clearPin();
                    uiHelper.showToast(getString(R.string.message_incorrect_pin), Toast.LENGTH_SHORT);
                }

            } else if (stage == Stage.SET_NEW) {
                if (pin.length() == globalSettingsManager.getPinLength(deviceId)) {

                    statusTextView.setText(getString(R.string.text_confirm_pin));
                    forgetPinTextView.setVisibility(View.GONE);
                    settedPin = pin;
                    pinLockView.clearPin();
                    stage = Stage.CONFIRM_NEW;
                } else {
                    //If length is not met, just clear the input
                    pinLockView.clearPin();
                }

            } else if (stage == Stage.CONFIRM_NEW) {
                handleConfirmPin(pin);
            }
        }

    }

    /**
     * Covers SET_NEW and VERIFY_OLD only, and clears the keypad each time; the prompt inserts the
     * configured PIN length as text.
     */
    private void setUIBasedOnModeStage() {

        if (pinMode == PinMode.SETUP_PIN) {
            if (stage == Stage.SET_NEW) {
                statusTextView.setText(getString(R.string.text_setup_pin, "" + globalSettingsManager.getPinLength(deviceId)));
                forgetPinTextView.setVisibility(View.GONE);
                pinLockView.clearPin();
            }

        } else if (pinMode == PinMode.UPDATE_PIN) {
            if (stage == Stage.VERIFY_OLD) {
                statusTextView.setText(getString(R.string.text_enter_pin));
                forgetPinTextView.setVisibility(View.VISIBLE);
                pinLockView.clearPin();

            } else if (stage == Stage.SET_NEW) {

                statusTextView.setText(getString(R.string.text_setup_pin, "" + globalSettingsManager.getPinLength(deviceId)));
                forgetPinTextView.setVisibility(View.GONE);
                pinLockView.clearPin();
            }
        }

    }


    /**
     * If the PIN is optional, back is allowed from SETTINGS, ENROLLMENT or CATALOG; if it is
     * mandatory, only from SETTINGS. NOTIFICATION and null sources never allow it.
     */
    private boolean shouldAllowBackPress() {
        PinSettings pinSettings = globalSettingsManager.getPinSettings(deviceId);
        if (!pinSettings.isPinMandatory()) {
            return "SETTINGS".equalsIgnoreCase(source) || "ENROLLMENT".equalsIgnoreCase(source) || "CATALOG".equalsIgnoreCase(source);
        } else {
            //If it is a mandatory PIN, then, back is allowed only from settings.
            return "SETTINGS".equalsIgnoreCase(source);
        }

    }


    /**
     * If the PIN is optional, setup is marked pending unless the source is ENROLLMENT or SETTINGS;
     * if it is mandatory, unless it is SETTINGS. For example, an optional PIN opened from CATALOG
     * returns true.
     */
    private boolean shouldLaunchPINSetupOnRelaunch() {
        PinSettings pinSettings = globalSettingsManager.getPinSettings(deviceId);
        if (!pinSettings.isPinMandatory()) {
            return !"ENROLLMENT".equalsIgnoreCase(source) && !"SETTINGS".equalsIgnoreCase(source);
        } else {
            return !"SETTINGS".equalsIgnoreCase(source);
        }

    }

    /**
     * In either mode, back in CONFIRM_NEW always steps back to SET_NEW. Other stages leave only
     * when shouldAllowBackPress permits, and otherwise the press is ignored.
     */
    @Override
    public void onBackPress() {

        if (pinMode == PinMode.SETUP_PIN) {
            if (stage == Stage.SET_NEW) {
                if (shouldAllowBackPress()) {
                    if ("ENROLLMENT".equalsIgnoreCase(source)) {
                        // Tells enrollment listeners that setup was abandoned for this device
                        // before the screen closes.
                        messengerUtils.sendMessage("PIN_SETUP_CANCELLED", deviceId);
                    }
                    super.onBackPress();
                    return;
                }
            } else if (stage == Stage.CONFIRM_NEW) {
                stage = Stage.SET_NEW;
                setUIBasedOnModeStage();
                return;
            }
        } else if (pinMode == PinMode.UPDATE_PIN) {
            if (stage == Stage.VERIFY_OLD) {
                if (shouldAllowBackPress()) {
                    super.onBackPress();
                    return;
                }
            } else if (stage == Stage.SET_NEW) {
                if (shouldAllowBackPress()) {
                    super.onBackPress();
                    return;
                }

            } else if (stage == Stage.CONFIRM_NEW) {
                stage = Stage.SET_NEW;
                setUIBasedOnModeStage();
                return;

            }

        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Injection must come first, since every field used below is injected.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        setContentView(R.layout.activity_pin_lock);
        handleActionBar();


        deviceId = getIntent().getStringExtra("deviceId");
        source = getIntent().getStringExtra("source");
        // deviceId must be read before this line, because both this lookup and the PIN lookups use
        // it.
        tenantId = Integer.toString(appConfig.getAppIdFor(deviceId));


        //Check if the device has a already a pin or not and then set the start stage.
        String decryptedPin = null;
        String encryptedPin = globalSettingsManager.getEncryptedPin(deviceId);

        if (encryptedPin != null) {
            decryptedPin = CryptoUtils.decrypt(CryptoUtils.getKey(this), encryptedPin);
        }
        // An empty decrypted PIN is treated the same as having no stored PIN.
        if ((decryptedPin == null || decryptedPin.isEmpty())) {
            //If we are here, we need to explicitly setup a new PIN since there is no existing PIN.
            pinMode = PinMode.SETUP_PIN;
            stage = Stage.SET_NEW;
        } else {
            //THere is already a PIN that is set, need to verify it.
            pinMode = PinMode.UPDATE_PIN;
            stage = Stage.VERIFY_OLD;
        }

        // The notification source overrides the mode detected above, and the notification is
        // cancelled using the app id as its id.
        if ("NOTIFICATION".equalsIgnoreCase(source)) {
            //This is always to setup a new PIN
            pinMode = PinMode.SETUP_PIN;
            stage = Stage.SET_NEW;
            notificationUtils.cancelNotification(appConfig.getAppIdFor(deviceId));
        }
        // Saving the pending flag and source lets a later launch reopen setup; handleConfirmPin
        // clears both on success.
        if (shouldLaunchPINSetupOnRelaunch()) {
            globalSettingsManager.setPinSetupPending(true, deviceId);
            globalSettingsManager.setPinSetupSource(source, deviceId);
        }

        // The subscriber only changes device settings or starts activities, so it can be
        // registered before the views are looked up.
        appMessenger.subscribe(messageSubscriber);
        offlineLayout = findViewById(R.id.offlineLayout);

        pinSetupLayout = (ScrollView) findViewById(R.id.pinSetupLayout);
        statusTextView = (TextView) this.findViewById(R.id.text_view_status);
        forgetPinTextView = (TextView) this.findViewById(R.id.forget_pin);
        pinLockView = (PinLockView) findViewById(R.id.pin_lock_view);
        Button refreshButton = (Button) findViewById(R.id.refreshBtnOL);

        IndicatorDots indicatorDots = (IndicatorDots) findViewById(R.id.indicator_dots);
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(mPinLockListener);
        // The same configured length drives the SET_NEW length check in processPinEntered, so the
        // keypad and the check agree.
        pinLockView.setPinLength(globalSettingsManager.getPinLength(deviceId));
        indicatorDots.setIndicatorType(0);

        RelativeLayout.LayoutParams indicatorDotsLayoutParams = (RelativeLayout.LayoutParams) indicatorDots
                .getLayoutParams();
        // For example, with a 16px gap and a 72px key the width is 2*16 + 3*72 = 248px.
        indicatorDotsLayoutParams.width = (SPACE_KEY_COUNT * this.getResources()
                .getDimensionPixelOffset(R.dimen.pin_key_horizontal_space))
                + (PIN_KEY_COUNT * this.getResources().getDimensionPixelOffset(R.dimen.pin_key_button_size));

        indicatorDots.setLayoutParams(indicatorDotsLayoutParams);

        // The dialog only tells the user whom to contact; the encrypted support email is decrypted
        // only when one is stored, otherwise an empty string goes into the message.
        forgetPinTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String supportMail = deviceRegistrationManager.getEncryptedSupportEmail(deviceId);
                String supportEmailId = "";
                byte[] key = CryptoUtils.getKey(getApplicationContext());

                if (supportMail != null) {
                    supportEmailId = CryptoUtils.decrypt(key, supportMail);
                }
                dialogFactory.showType2Dialog(PinLockActivity.this, R.drawable.ic_reset_pin, getString(R.string.reset_pin_title),
                        getString(R.string.reset_pin_desc, supportEmailId),
                        getString(R.string.text_ok), 0, null, 0, DialogStyle.DEFAULT);
            }
        });

        // Refresh switches to the keypad only when the network is available; otherwise the offline
        // view stays.
        refreshButton.setOnClickListener(view -> {
            if(globalSettingsManager.isNetworkAvailable()) {
                displayPINSetUpUI();
            }
        });

        if(globalSettingsManager.isNetworkAvailable()) {
            displayPINSetUpUI();
        } else {
            displayNoInternetUI();
        }


    }

    /**
     * Makes this device current on every resume, then checks in order for tenant deletion,
     * deactivation, archival and wipe. Each branch that shows a dialog returns, so the checks
     * never stack dialogs.
     */
    @Override
    protected void onResume() {
        super.onResume();

        appConfig.resetDeviceId(deviceId);
        appConfig.setTenantId(appConfig.getAppIdFor(deviceId));

        //1. Check for tenant deleted scenario
        if (appConfig.isExpectedDeviceId(deviceId)) {
            // With the pending flag set, the user sees a dialog first, and its OK clears the flag
            // and then deletes. Without the flag, deletion is queued at once.
            if (globalSettingsManager.isDeleteDeviceUserPending(deviceId)) {
                View.OnClickListener onClickListener = view -> {
                    globalSettingsManager.setDeleteDeviceUserPending(deviceId, false);
                    executeDeleteTenantData();
                };
                dialogFactory.showType2Dialog(this, R.drawable.ic_unenrolled, getString(R.string.delete_device_user_title),
                        getString(R.string.delete_device_user_message), getString(R.string.button_ok), 0, onClickListener, 0, DialogStyle.DEFAULT);
                return;
            }

            executeDeleteTenantData();
            return;
        }

        //2.Check for Device Deactivated scenario
        if (deviceRegistrationManager.isDeviceDeactivated(deviceId)) {
            if (globalSettingsManager.isDeviceDeactivatedPending(deviceId)) {
                showDeviceDeactivatedDialog();
                return;
            }
        } else if (deviceRegistrationManager.isTenantArchived(deviceId)) {
            if (globalSettingsManager.isTenantArchivedPending(deviceId)) {
                showTenantArchivedDialog();
                return;
            }

        } else if (deviceRegistrationManager.isDeviceWiped(deviceId)) {
            //3. wipe device Scenario
            showDeleteTenantDialog(deviceId);
        }
    }

    /**
     * The id passed in (deviceId, from onResume) is the one confirmed for deletion. When deletion
     * completes, the activity finishes, the tenant's flags and data are cleared, and the catalogue
     * opens as the root of a new task.
     */
    private void showDeleteTenantDialog(String tenantId) {
        deleteDeviceHelper.confirmDeleteTenant(tenantId, PinLockActivity.this, new DeleteDeviceCallback() {
            @Override
            public void onComplete() {
                finish();
                PreferenceUtils.putBoolean(PreferenceUtils.getTenantPreferences(PinLockActivity.this, tenantId), "isTenantDeleted", false);
                PreferenceUtils.getDefaultPreferences(PinLockActivity.this).edit().putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true).apply();
                appConfig.disableDeviceIdFlag(tenantId);
                globalSettingsManager.clearTenantData(tenantId);
                //goto catalog screen
                Intent intent = new Intent(PinLockActivity.this, CatalogueActivity.class);
                intent.putExtra("action", "ACTION_PIN_LOCK_ACTIVITY_DELETE_TENANT_DIALOG");
                // NEW_TASK with CLEAR_TASK drops the existing back stack, so back cannot return to
                // screens of the removed tenant.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;


            }
        });
    }


    /**
     * Cleanup runs only when OK is pressed. Clearing the pending flag keeps onResume from showing
     * this dialog again, and the device's apps are removed before the catalogue restarts.
     */
    private void showDeviceDeactivatedDialog() {
        View.OnClickListener onClickListener = view -> {

            globalSettingsManager.clearDeviceDeactivatedData(deviceId);
            globalSettingsManager.setDeviceDeactivatedPending(deviceId, false);
            appConfig.disableDeviceIdFlag(deviceId);
            multiAppsManager.removeDeviceApps(deviceId);
            //goto catalog screen
            Intent intent = new Intent(PinLockActivity.this, CatalogueActivity.class);
            intent.putExtra("action", "ACTION_PIN_LOCK_ACTIVITY_DEVICE_DEACTIVATE");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishSelf();
        };

        dialogFactory.showType2Dialog(this, R.drawable.ic_devicedisabled, getString(R.string.account_disabled),
                getString(R.string.account_disabled_content), getString(R.string.button_ok), 0, onClickListener, 0, DialogStyle.DEFAULT);
    }

    /**
     * Same cleanup as the deactivation dialog, but for archived tenant data, and shown through the
     * styled dialog variant.
     */
    private void showTenantArchivedDialog() {
        View.OnClickListener onClickListener = view -> {

            globalSettingsManager.clearTenantArchivedData(deviceId);
            globalSettingsManager.setTenantArchivedPending(deviceId, false);
            appConfig.disableDeviceIdFlag(deviceId);
            multiAppsManager.removeDeviceApps(deviceId);
            //goto catalog screen
            Intent intent = new Intent(PinLockActivity.this, CatalogueActivity.class);
            intent.putExtra("action", "ACTION_PIN_LOCK_ACTIVITY_TENANT_ARCHIVE");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishSelf();
        };

        dialogFactory.showType2DialogStyled(this, R.drawable.ic_devicedisabled, getString(R.string.tenant_archived),
                getString(R.string.tenant_archived_message), getString(R.string.button_ok), 0, onClickListener, 0, DialogStyle.DEFAULT);
    }


}
