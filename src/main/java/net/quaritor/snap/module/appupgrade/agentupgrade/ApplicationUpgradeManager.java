/*
 * Moves the agent's stored app version through a fixed chain of version codes (202500000,
 * 202600000, 202601000) and reports progress through UpgradeEventHandler. startAppUpgrade reads
 * the stored code once and stops early if it is already at the latest. Otherwise it marks the
 * upgrade in progress and, when the code is below the first step, cleans up all data first. Each
 * step then compares that first read and writes its own code. The final step calls
 * markUpgradeComplete, which aligns per-device version codes with the installed app's code, clears
 * the in-progress flag and stores the latest code.
 */
package net.quaritor.snap.module.appupgrade.agentupgrade;

import android.content.Context;

import com.google.inject.Inject;

import java.util.Set;

import preferences.AppSharedPreferences;

import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;

/**
 * Runs the agent's version upgrade steps.
 */
public class ApplicationUpgradeManager {
    private static final String VERSION_2025 = "2025.0.0";
    protected static final long VERSION_CODE_2025 = 202500000L;

    public static final long MINIMUM_UPGRADE_VERSION_CODE = ApplicationUpgradeManager.VERSION_CODE_2025;

    private static final String VERSION_2026 = "2026.0.0";
    protected static final long VERSION_CODE_2026 = 202600000L;

    private static final String VERSION_2026_1 = "2026.1.0";
    protected static final long VERSION_CODE_2026_1 = 202601000L;

    /**
     * Both the early-exit test in startAppUpgrade and the value stored on completion use this, so
     * a new step needs this constant moved to its code.
     */
    public static final long LATEST_VERSION_CODE = ApplicationUpgradeManager.VERSION_CODE_2026_1;

    private final Context context;
    private final AppSharedPreferences appSharedPreferences;
    private final AgentUpgradeCleaner agentUpgradeCleaner;

    @Inject
    public ApplicationUpgradeManager(final Context context,
                                     final AppSharedPreferences appSharedPreferences,
                                     final AgentUpgradeCleaner agentUpgradeCleaner) {
        this.context = context;
        this.appSharedPreferences = appSharedPreferences;
        this.agentUpgradeCleaner = agentUpgradeCleaner;
    }

    /**
     * Mark the upgrade complete
     *
     * @param eventHandler event handler
     */
    private void markUpgradeComplete(final UpgradeEventHandler eventHandler) {
        final long versionCode = SnapUtils.getAppVersionCode(this.context);
        final Set<String> deviceIds = this.appSharedPreferences.getDeviceIds();

        // For example, with installed code 202601005, a device storing 202600000 gets its flag
        // cleared and its code set to 202601005. A device storing 202700000 is left unchanged, and
        // equal codes are rewritten.
        for (final String deviceId : deviceIds) {
            final long appVersionCode = this.appSharedPreferences.getVersionCode(deviceId);
            if (appVersionCode <= versionCode) {
                this.appSharedPreferences.setDeviceFlag(deviceId, false);
                this.appSharedPreferences.setVersionCode(deviceId, versionCode);
            }
        }

        this.appSharedPreferences.setUpgradeInProgress(false);
        // Stores LATEST_VERSION_CODE rather than the installed code read above, so the next
        // startAppUpgrade exits early.
        this.appSharedPreferences.setAppVersion(ApplicationUpgradeManager.LATEST_VERSION_CODE);
        Logger.logCdr("[ApplicationUpgradeManager][markUpgradeComplete] agent upgraded successfully to " + ApplicationUpgradeManager.VERSION_2026_1);
        eventHandler.onComplete();
    }

    /**
     * Logs the upgrade message.
     *
     * @param fromVersion Upgrading from version
     * @param toVersion   Upgraded to version
     */
    private void logUpgradeCompleted(final String fromVersion,
                                     final String toVersion) {
        final String TAG = "[ApplicationUpgradeManager][upgradeCompletedLog]";
        Logger.logCdr(TAG + " upgrade completed from " + fromVersion + " to " + toVersion);
    }

    /**
     * Logs the message on why the upgrade is not required
     *
     * @param appVersion existing app version code
     * @param toVersion  version whose upgrade step is skipped
     */
    private void logUpgradeNotRequired(final long appVersion,
                                       final String toVersion) {
        final String TAG = "[ApplicationUpgradeManager][upgradeNotRequiredLog]";
        Logger.logWithName(TAG + " existing app version is : " + appVersion
                + ", " + toVersion + " upgrade is not required", TAG);
    }

    public void startAppUpgrade(final UpgradeEventHandler eventHandler) {
        Logger.logDebug("[ApplicationUpgradeManager][startAppUpgrade] begins");
        // This single read is what every later comparison uses; the setAppVersion calls below do
        // not change it.
        long appVersion = this.appSharedPreferences.getAppVersion(ApplicationUpgradeManager.VERSION_CODE_2025);

        // On this path onUpgradeStart is never called and the in-progress flag is left as it was.
        if (appVersion >= ApplicationUpgradeManager.LATEST_VERSION_CODE) {
            eventHandler.onUpgradeNotRequired();
            return;
        }

        eventHandler.onUpgradeStart();
        // Set before any step runs; only markUpgradeComplete clears it.
        this.appSharedPreferences.setUpgradeInProgress(true);

        // For example, a stored 202400000 triggers cleanUp and is rewritten as 202500000. Both
        // later steps still run, because the local appVersion stays 202400000.
        if (appVersion < ApplicationUpgradeManager.VERSION_CODE_2025) {
            this.agentUpgradeCleaner.cleanUp();
            Logger.logCdr("[ApplicationUpgradeManager][startAppUpgrade] existing version is: " + appVersion + ", clean up all the data");
            this.appSharedPreferences.setAppVersion(ApplicationUpgradeManager.VERSION_CODE_2025);
        }

        // Both steps compare against appVersion as read at the start. For 202500000 both steps
        // run, for 202600000 only the second. Only the last step completes the upgrade, so
        // onComplete is called once.
        if (appVersion < ApplicationUpgradeManager.VERSION_CODE_2026) {
            this.appSharedPreferences.setAppVersion(ApplicationUpgradeManager.VERSION_CODE_2026);
            logUpgradeCompleted(ApplicationUpgradeManager.VERSION_2025, ApplicationUpgradeManager.VERSION_2026);
        } else {
            // Reached when the stored code is 202600000 up to 202600999, so only the 2026.1 step
            // runs.
            logUpgradeNotRequired(appVersion, ApplicationUpgradeManager.VERSION_2026);
        }

        if (appVersion < ApplicationUpgradeManager.VERSION_CODE_2026_1) {
            this.appSharedPreferences.setAppVersion(ApplicationUpgradeManager.VERSION_CODE_2026_1);
            logUpgradeCompleted(ApplicationUpgradeManager.VERSION_2026, ApplicationUpgradeManager.VERSION_2026_1);
            markUpgradeComplete(eventHandler);
        } else {
            logUpgradeNotRequired(appVersion, ApplicationUpgradeManager.VERSION_2026_1);
        }
    }
}
