/*
 * Decides whether the agent upgrade should run: it does when the force-upgrade flag is set or the
 * stored version is below the latest code.
 */
package net.quaritor.snap.module.appupgrade.agentupgrade;

import com.google.inject.Inject;

import preferences.AppSharedPreferences;

import net.quaritor.snap.utils.Logger;

public class ApplicationUpgradeUtils {
    private final AppSharedPreferences appSharedPreferences;

    @Inject
    public ApplicationUpgradeUtils(final AppSharedPreferences appSharedPreferences) {
        this.appSharedPreferences = appSharedPreferences;
    }

    /**
     * Should upgrade or not
     *
     * @return status of upgrade
     */
    public boolean shouldUpgrade() {
        long appVersion = this.appSharedPreferences.getAppVersion(0);

        // A stored 0, the default read here, counts as a fresh install: the latest code is saved,
        // so only the force flag can then return true.
        if (appVersion == 0) {// app version is 0 means fresh agent build installed
            Logger.logDebug("[ApplicationUpgradeUtils][shouldUpgrade] Existing app version is 0 it means fresh agent build is installed, setting latest app version as existing");
            this.appSharedPreferences.setAppVersion(ApplicationUpgradeManager.LATEST_VERSION_CODE);
            appVersion = ApplicationUpgradeManager.LATEST_VERSION_CODE;
        }

        return this.appSharedPreferences.isForceUpgrade() || ApplicationUpgradeManager.LATEST_VERSION_CODE > appVersion;
    }

}
