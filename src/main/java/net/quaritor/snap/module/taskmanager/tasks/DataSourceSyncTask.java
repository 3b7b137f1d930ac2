/*
 * Starts the data-source sync for one app on one device by passing the device id and app config to
 * the DataSourceManager from doInBackground. It returns null and keeps the base class's completion
 * handling.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.cordova.datasource.DataSourceManager;

public class DataSourceSyncTask extends BackgroundTask<Void> {

    private final DataSourceManager dataSourceManager;
    private final String deviceId;
    private final AppConfigInfo appConfigInfo;

    public DataSourceSyncTask(String deviceId, AppConfigInfo appConfigInfo, DataSourceManager dataSourceManager) {
        this.deviceId = deviceId;
        this.appConfigInfo = appConfigInfo;
        this.dataSourceManager = dataSourceManager;
    }

    @Override
    protected Void doInBackground() {
        dataSourceManager.startDataSourceSyncForApp(deviceId, appConfigInfo);

        return null;
    }
}
