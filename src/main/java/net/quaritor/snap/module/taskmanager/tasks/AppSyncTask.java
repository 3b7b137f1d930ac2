/*
 * Runs one app's sync command for a device through the AppSyncHandler and reports completion
 * afterwards. The task first checks the interruption checker. If an InterruptedException occurs,
 * or the task is cancelled, the app is removed from the handler's state. When the task finishes,
 * it closes the sync through the handler, adds a status call when this is the last task, and for
 * an app-only sync sends APP_SYNC_COMPLETED_FOR_SINGLE_APP with the device id.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import apps.AppInfo;
import messaging.MessengerUtils;
import app.database.entity.AppMasterConfigurationEntity;
import net.quaritor.snap.module.appsyncmanager.AppSyncHandler;
import net.quaritor.snap.module.taskmanager.InterruptionChecker;
import net.quaritor.snap.utils.Logger;

public class AppSyncTask extends BackgroundTask {

    private final AppInfo appInfo;
    private final String deviceId;
    /**
     * Must be non-null, because onPostExecute unboxes it in a plain if.
     */
    private final Boolean isLast;
    private final InterruptionChecker taskUtils;
    private final AppSyncHandler appSyncHandler;
    private final boolean appOnlySync;
    private final MessengerUtils messengerUtils;
    private final List<AppMasterConfigurationEntity> pendingEntities;

    public AppSyncTask(AppSyncHandler appSyncHandler, InterruptionChecker interruptionChecker, AppInfo appInfo, String deviceId, Boolean isLast, boolean isAppOnlySync, MessengerUtils messengerUtils, List<AppMasterConfigurationEntity> appMasterConfigurationsPendingEntities) {
        this.appSyncHandler = appSyncHandler;
        this.taskUtils = interruptionChecker;
        this.appInfo = appInfo;
        this.deviceId = deviceId;
        this.isLast = isLast;
        this.appOnlySync = isAppOnlySync;
        this.messengerUtils = messengerUtils;
        this.pendingEntities = appMasterConfigurationsPendingEntities;
    }

    @Override
    protected Object doInBackground() {
        try {
            // An InterruptedException thrown by this check or by the command lands in the catch
            // below, which removes the app.
            taskUtils.checkNotInterrupted();
            appSyncHandler.executeAppCommand(deviceId, appInfo, appOnlySync, pendingEntities);
        } catch (InterruptedException e) {
            Logger.logError("[CommandExecutionTask][doInBackground] task cancelled deviceId:" + deviceId + " appName:" + appInfo.getAppName());
            clearSyncState();
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        clearSyncState();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // For the last task of a run, finishSyncWithStatus runs before finishSync, and both
        // receive false.
        if (isLast) {
            appSyncHandler.finishSyncWithStatus(false, deviceId);
        }
        appSyncHandler.finishSync(false, deviceId);
        if(appOnlySync) {
            // At this point the app-only flag is always true; it is sent with the device id as
            // message parameters.
            Map<String, Object> params = new ConcurrentHashMap<>();
            params.put("deviceId",deviceId);
            params.put("APP_ONLY_SYNC", appOnlySync);
            messengerUtils.sendMessage("APP_SYNC_COMPLETED_FOR_SINGLE_APP", params);
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Removes this task's app from the handler; it is called both on interruption and from
     * onCancelled.
     */
    public void clearSyncState() {
        appSyncHandler.removeApp(appInfo);
    }
}
