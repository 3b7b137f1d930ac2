/*
 * Background task that runs DataSourceManager.startDataSourceSync for one device;
 * CatalogueControllerImpl queues it in that device's parallel task group.
 */
package net.quaritor.snap.controllers.impl;

import net.quaritor.snap.module.cordova.datasource.DataSourceManager;
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;
import net.quaritor.snap.utils.Logger;

/**
 * Runs the data source sync of a device in the background.
 */
class DataSourceSyncTask extends BackgroundTask<Void> {

    private final String deviceId;
    private final DataSourceManager dataSourceManager;

    DataSourceSyncTask(final String deviceId,
                       final DataSourceManager dataSourceManager) {
        this.deviceId = deviceId;
        this.dataSourceManager = dataSourceManager;
    }

    @Override
    protected Void doInBackground() {
        try {
            dataSourceManager.startDataSourceSync(deviceId);
        } catch (Exception e) {
            Logger.logException("[CatalogueControllerImpl][DataSourceAsyncTask] Exception while Global Asset sync", e);
        }
        return null;
    }
}
