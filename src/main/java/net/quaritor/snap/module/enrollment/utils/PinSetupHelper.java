/*
 * Decides, after enrollment, whether to verify an existing PIN, require a new one, offer optional
 * setup, or skip, based on per-device PIN settings kept in GlobalSettingsManager. applyPinSettings
 * saves the settings and callback, then either launches PinLockActivity for a result, shows an
 * opt-in dialog, or calls moveToNext directly. proceedToNext reuses the callback saved by the last
 * applyPinSettings call.
 */
package net.quaritor.snap.module.enrollment.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.inject.Inject;

import net.quaritor.snap.R;
import net.quaritor.snap.model.PinSettings;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.ui.activities.PinLockActivity;
import net.quaritor.snap.utils.DialogFactory;

import messaging.MessengerUtils;
import dialogs.DialogStyle;
import callbacks.PinSetupCallback;

public class PinSetupHelper {

    private final GlobalSettingsManager globalSettingsManager;
    private final DialogFactory dialogHelper;
    private final MessengerUtils messengerUtils;

    /**
     * Saved by applyPinSettings only so that proceedToNext can continue later; it stays null until
     * the first call.
     */
    private PinSetupCallback callback;

    @Inject
    public PinSetupHelper(GlobalSettingsManager globalSettingsManager, DialogFactory dialogHelper, MessengerUtils messengerUtils) {
        this.globalSettingsManager = globalSettingsManager;
        this.dialogHelper = dialogHelper;
        this.messengerUtils = messengerUtils;
    }

    /**
     * The mode also serves as the request code, so the result can tell setup from verify.
     */
    public void launchPinLock(int mode, Activity activity, String deviceId, String tenantId) {
        // The start mode is passed both as an extra and as the request code, together with the
        // device and tenant ids.
        Intent i = new Intent(activity, PinLockActivity.class);
        i.putExtra("source", "ENROLLMENT");
        i.putExtra(PinLockActivity.KEY_PIN_START_MODE, mode);
        i.putExtra("deviceId", deviceId);
        i.putExtra("tenantId", tenantId);
        activity.startActivityForResult(i, mode);
    }


    /**
     * Check whether the device is eligible for PIN and if so then initialize a pin set up mode.
     */
    public void applyPinSettings(String deviceId, PinSettings pinSettings, final Activity activity, final PinSetupCallback callback, String tenantId) {
        // The settings are stored even when null. A null value skips every PIN branch and goes
        // straight to moveToNext.
        this.callback = callback;
        globalSettingsManager.setPinSettings(deviceId, pinSettings);
        // When PIN is disabled, the stored PIN is cleared and the prompt is re-enabled, so a later
        // enabled policy offers the setup dialog again.
        if (pinSettings != null && !pinSettings.isPinEnabled()) {
            globalSettingsManager.setPin(null, deviceId);
            globalSettingsManager.setPinSetupPromptEnabled(true, deviceId);
        }
        // An enabled policy with a stored PIN always means verification, whether or not it is
        // mandatory.
        if (pinSettings != null && pinSettings.isPinEnabled() && globalSettingsManager.getPin(deviceId) != null) {
            // verify an existing PIN
            launchPinLock(PinLockActivity.MODE_VERIFY_PIN, activity, deviceId, tenantId);
        } else if (pinSettings != null && pinSettings.isPinEnabled()) {
            // Example: enabled, not mandatory, no stored PIN, and the prompt flag false (the user
            // cancelled before) leads to moveToNext with no dialog.
            if (pinSettings.isPinMandatory()) {
                // set up a new PIN
                launchPinLock(PinLockActivity.MODE_SET_UP_PIN, activity, deviceId, tenantId);
            } else if (!globalSettingsManager.isPinSetupPromptEnabled(deviceId)) {
                callback.moveToNext();
            } else {
                showPinSetupDialog(activity, callback, deviceId, tenantId);
            }
        } else {
            callback.moveToNext();
        }
    }


    /**
     * Cancel records the choice per device and sends PIN_SETUP_CANCELLED instead of calling
     * moveToNext. Setup launches MODE_SET_UP_PIN.
     */
    private void showPinSetupDialog(final Activity activity, final PinSetupCallback callback, final String deviceId, String tenantId) {
        // Posted to the UI thread so the dialog can be shown even if applyPinSettings is called
        // from elsewhere. Neither button calls the callback directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View.OnClickListener positiveListener = (v) -> launchPinSetup(activity, deviceId, tenantId, v);
                View.OnClickListener negativeListener = (v) -> cancelPinSetup(deviceId, v);

                dialogHelper.showType1Dialog(activity, R.drawable.ic_pinsetup, activity.getString(R.string.dialog_opt_setup_pin_title),
                        activity.getString(R.string.message_setup_pin),
                        activity.getString(R.string.button_text_setup_pin_ok),
                        0, positiveListener, 0,
                        activity.getString(R.string.button_text_setup_pin_cancel),
                        0, negativeListener, 0,
                        DialogStyle.DEFAULT);
            }

            private void launchPinSetup(Activity activity, String deviceId, String tenantId, View v) {
                launchPinLock(PinLockActivity.MODE_SET_UP_PIN, activity, deviceId, tenantId);
            }

            private void cancelPinSetup(String deviceId, View v) {
                globalSettingsManager.setPinSetupPromptEnabled(false, deviceId);
                messengerUtils.sendMessage("PIN_SETUP_CANCELLED", deviceId);
            }
        });
    }

    /**
     * Does nothing when applyPinSettings has not yet stored a callback.
     */
    public void proceedToNext() {
        if (callback != null) {
            callback.moveToNext();
        }
    }
}
