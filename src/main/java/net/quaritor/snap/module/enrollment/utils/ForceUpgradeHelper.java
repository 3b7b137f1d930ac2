/*
 * Shows at most one upgrade dialog at a time, choosing its kind from the force-update status held
 * in global settings. The dialog last shown is kept in currentDialog, so later calls do nothing
 * while it is still visible. The mandatory dialog's one button, and the optional dialog's update
 * button, open the store listing through an ACTION_VIEW intent. A successful launch clears the
 * update-available flag and notifies the multi-apps manager. A failed launch is logged and shown
 * as a short toast. The optional dialog's skip button only clears the flag, and the incompatible
 * dialog's OK button has no listener.
 */
package net.quaritor.snap.module.enrollment.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.inject.Inject;

import dialogs.DialogStyle;
import net.quaritor.snap.R;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.UiHelper;

public class ForceUpgradeHelper {

    private final GlobalSettingsManager globalSettings;
    private final UiHelper uiHelper;
    private final DialogFactory dialogHelper;
    private final MultiAppsManager multiAppsManager;
    /**
     * Null until the first dialog is shown; after that it holds the most recent dialog, even one
     * already dismissed, and is replaced each time another dialog is shown.
     */
    private Dialog currentDialog;

    @Inject
    public ForceUpgradeHelper(final GlobalSettingsManager globalSettingsManager,
                              final UiHelper uiHelper,
                              final DialogFactory dialogHelper,
                              final MultiAppsManager multiAppsManager) {
        this.globalSettings = globalSettingsManager;
        this.uiHelper = uiHelper;
        this.dialogHelper = dialogHelper;
        this.multiAppsManager = multiAppsManager;
    }

    private void redirectToUpgradeStore(Activity activity, View v) {
        final String appPackageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(PreferenceUtils.getString(PreferenceUtils.getSharedPreferences(activity), "marketAppUrl",
                            "market://details?id=" + appPackageName))));
            // Reached only when startActivity returned without throwing, so the flag stays set
            // whenever the store could not be opened.
            globalSettings.setUpdateAvailable(false);
            multiAppsManager.onUpgradeLaunched();

        } catch (Exception uue) {
            Logger.warn("[ForceUpgradeHelper][showDialog]res:" + uue);
            uiHelper.showToastWithDuration(activity.getString(R.string.unable_to_upgrade_snap_from_playstore_or_browser), 0, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Performs the same launch, flag clearing and notification as redirectToUpgradeStore; it is
     * the handler wired to the optional dialog's update button.
     */
    private void redirectToUpgradeStoreFromDialog(Activity activity, View v) {
        final String appPackageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(PreferenceUtils.getString(PreferenceUtils.getSharedPreferences(activity), "marketAppUrl",
                            "market://details?id=" + appPackageName))));
            globalSettings.setUpdateAvailable(false);
            multiAppsManager.onUpgradeLaunched();

        } catch (Exception uue) {
            Logger.warn("[ForceUpgradeHelper][showDialog]res:" + uue);
            uiHelper.showToastWithDuration(activity.getString(R.string.unable_to_upgrade_snap_from_playstore_or_browser), 0, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Changes only the update-available flag; it leaves both the force-update status and the
     * per-device dismissal checked in showOptionalUpgradeDialog untouched.
     */
    private void onSkipClicked(View v) {
        globalSettings.setUpdateAvailable(false);
    }

    private void showUpgradeDialog(final Activity activity, String deviceId) {
        // A null deviceId always gets the dialog with the update button. A device for which
        // upgrades are blocked gets a dialog with no buttons, so it offers no way to reach the
        // store.
        if (deviceId == null || !globalSettings.isUpgradeBlocked(deviceId)) {
            View.OnClickListener onUpdate = v -> redirectToUpgradeStore(activity, v);
            currentDialog = dialogHelper.showType2Dialog(activity, R.drawable.ic_upgrade,
                activity.getString(R.string.force_update_app_title),
                activity.getString(R.string.force_update_app_message),
                activity.getString(R.string.force_update_app_button),
                0, onUpdate, 0, DialogStyle.DEFAULT);
        } else {
            currentDialog = dialogHelper.showNoButtonDialog(activity, R.drawable.ic_upgrade,
                activity.getString(R.string.force_update_app_title),
                activity.getString(R.string.force_update_app_message),
                DialogStyle.DEFAULT);
        }
    }

    private void showUpdateNotCompatibleDialog(final Activity activity) {
        // The OK button is given a null listener, so pressing it does not open the store.
        currentDialog = dialogHelper.showType2Dialog(activity, R.drawable.ic_upgrade,
                activity.getString(R.string.title_update_snap),
                activity.getString(R.string.message_not_compatible_new_agent_not_available),
                activity.getString(R.string.button_ok), 0, null, 0, DialogStyle.DEFAULT);
    }

    private void showOptionalUpgradeDialog(final Activity activity, String deviceId) {
        // When the optional upgrade was dismissed for this device, nothing is shown and
        // currentDialog keeps its previous value.
        if (deviceId == null || !globalSettings.isOptionalUpgradeDismissed(deviceId)) {
            View.OnClickListener onUpdate = v -> redirectToUpgradeStoreFromDialog(activity, v);
            View.OnClickListener onCancel = this::onSkipClicked;
            currentDialog = dialogHelper.showTwoButtonDialog(activity, R.drawable.ic_upgrade,
                    activity.getString(R.string.force_update_app_title),
                    activity.getString(R.string.force_update_app_message),
                    activity.getString(R.string.dialog_btn_update),
                    0, onUpdate,
                    0, activity.getString(R.string.dialog_content_ok_btn),
                    0, onCancel,
                    0, DialogStyle.DEFAULT);
        }
    }

    public void showUpgradeDialogIfNeeded(final Activity activity, final String deviceId) {
        // Example: if the status is 483 and no dialog is showing, the optional dialog appears. A
        // second call made while it is still showing does nothing. Any status other than the four
        // handled below shows no dialog.
        if (currentDialog == null || !currentDialog.isShowing()) {
            final int forceUpdateStatus = globalSettings.getForceUpdateStatus();
            // 484 and 103 require an upgrade, 483 offers an optional one, 485 means no compatible version exists
            if (484 == forceUpdateStatus || 103 == forceUpdateStatus) {
                showUpgradeDialog(activity, deviceId);
            } else if (483 == forceUpdateStatus) {
                showOptionalUpgradeDialog(activity, deviceId);
            } else if (485 == forceUpdateStatus) {
                showUpdateNotCompatibleDialog(activity);
            }
        }
    }
}
