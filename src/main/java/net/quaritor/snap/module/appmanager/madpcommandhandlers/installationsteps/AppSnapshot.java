/*
 * Holds an app's config row and master configuration as read before an update, so SystemDbHandler
 * can write them back on rollback.
 */
package net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps;

import app.database.entity.AppMasterConfigurationEntity;
import net.quaritor.snap.model.db.AppConfigInfo;

class AppSnapshot {
    final AppConfigInfo appConfigInfo;
    final AppMasterConfigurationEntity appMasterConfig;

    AppSnapshot(AppConfigInfo appConfigInfo, AppMasterConfigurationEntity masterConfig) {
        this.appConfigInfo = appConfigInfo;
        this.appMasterConfig = masterConfig;
    }

    public AppConfigInfo getAppConfigInfo() {
        return appConfigInfo;
    }

    public AppMasterConfigurationEntity getAppMasterConfig() {
        return appMasterConfig;
    }
}
