package net.quaritor.snap.module.appupgrade.agentupgrade;

import android.content.Context;
import android.content.SharedPreferences;

import android.preference.PreferenceManager;

import com.google.inject.Inject;

import java.util.Set;

import preferences.AppSharedPreferences;

import net.quaritor.snap.controllers.impl.StartController;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.SnapUtils;
import net.quaritor.snap.utils.StorageHelper;

/**
 * Wipes local databases, directories and preferences for agents below the minimum supported
 * version. The FCM token is kept.
 */
public class AgentUpgradeCleaner {
    private final GsonHelper gsonHelper;
    private final StorageHelper storageHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final StartController startController;
    private final Context context;
    /**
     * used for showing upgrade status message while upgrade is in progress only
     */
    private static boolean upgradeInProgress = false;

    @Inject
    public AgentUpgradeCleaner(final GsonHelper gsonHelper,
                               final StorageHelper storageHelper,
                               final AppSharedPreferences appSharedPreferences,
                               final StartController startController,
                               final Context context) {
        this.gsonHelper = gsonHelper;
        this.storageHelper = storageHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.startController = startController;
        this.context = context;
    }

    /**
     * Deletes the cblite2 databases, the Documents and Snap directories and the cache directory.
     */
    private void deleteLocalData() {
        final String filesDir = this.context.getApplicationContext().getFilesDir().getAbsolutePath();
        final Set<String> deviceIds = this.appSharedPreferences.getDeviceIds();
        for (final String deviceId : deviceIds) {
            // Each device has two databases, e.g. device "42" has device-42.cblite2 and
            // ds-device-42.cblite2.
            this.storageHelper.deleteDirectory(filesDir + "/device-" + deviceId + ".cblite2");
            this.storageHelper.deleteDirectory(filesDir + "/ds-device-" + deviceId + ".cblite2");
        }
        this.storageHelper.deleteDirectory(filesDir + "/db.cblite2");
        this.storageHelper.deleteDirectory(filesDir + "/Documents");
        this.storageHelper.deleteDirectory(filesDir + "/logdb.cblite2");
        this.storageHelper.deleteDirectory(filesDir + "/Snap");
        this.storageHelper.deleteDirectory(this.context.getApplicationContext().getCacheDir().getAbsolutePath()); // Cache directory
    }

    /**
     * Clears the deployment, feature toggle, per-device and default shared preferences.
     */
    private void clearSharedPreferences() {
        PreferenceUtils.clearPreferences(this.context, "SNAP_DEPLOYMENT_DETAILS");
        PreferenceUtils.clearPreferences(this.context, "FeatureToggle");
        final Set<String> deviceIds = this.appSharedPreferences.getDeviceIds();
        for (final String deviceId : deviceIds) {
            PreferenceUtils.clearPreferences(this.context, deviceId);
        }

        // commit() writes synchronously, so the clear is on disk before initialize and seeding
        // run.
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().clear().commit();
    }

    /**
     * Returns if upgrade is in progress or not
     *
     * @return upgrade in progress
     */
    public static boolean isUpgradeInProgress() {
        return AgentUpgradeCleaner.upgradeInProgress;
    }

    /**
     * Sets if upgrade is in progress or not
     *
     * @param upgradeInProgress upgrade in progress
     */
    public static void setUpgradeInProgress(final boolean upgradeInProgress) {
        AgentUpgradeCleaner.upgradeInProgress = upgradeInProgress;

    }

    /**
     * Order matters: the token is read before the wipe and written back after the default
     * preferences are cleared and reseeded.
     */
    public void cleanUp() {
        // Get the FcmToken
        SharedPreferences sp = PreferenceUtils.getDefaultPreferences(this.context);
        // Read now because clearSharedPreferences empties the default preferences. A missing token
        // is restored as an empty string.
        final String fcmToken = PreferenceUtils.getString(sp, "fcmtoken", "");

        // Delete local data. i.e. all cblite2 and archive objects
        deleteLocalData();

        // Clear all shared preferences
        clearSharedPreferences();

        // Initialise the start controller.
        this.startController.initialize();

        // Seed deployment details to the shared preferences.
        SnapUtils.seedDeploymentDetails(this.context, this.gsonHelper);

        // Restore the FcmToken
        sp = PreferenceUtils.getDefaultPreferences(this.context);
        // Preferences are fetched again after the clear before the token is written back.
        PreferenceUtils.putString(sp, "fcmtoken", fcmToken);

        // Mark the upgrade as in progress
        setUpgradeInProgress(true);
    }
}
