/*
 * Pauses an app on a device in response to an AppCommand. It hands the command to the multi-app
 * manager, marks the stored app config as Paused, optionally copies the command's app state into
 * the record, cancels pending workflow push requests, then saves an event log entry and broadcasts
 * a CATALOG_UPDATE message. Every step is keyed by the same app id, device id and environment id
 * taken from the command. Interruption is checked before and after the multi-app step, and a
 * DatabaseException from any later step is logged rather than propagated.
 */
package app.handlers;

import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import exceptions.DatabaseException;
import messaging.MessengerUtils;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.taskmanager.InterruptionChecker;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.utils.Logger;

public class PauseAppHandler implements CommandHandler {

    private final AppConfigDao appConfigDao;
    private final EventLogsDaoHelper eventLogsDaoHelper;
    private final MessengerUtils messengerUtils;
    private final InterruptionChecker taskUtils;
    private final MultiAppsManager multiAppsManager;
    private final WorkFlowSyncHandler workFlowSyncHandlerV1;

    @Inject
    public PauseAppHandler(AppConfigDao appConfigDao, EventLogsDaoHelper eventLogsDaoHelper,
                           MessengerUtils messengerUtils, InterruptionChecker taskUtils, MultiAppsManager multiAppsManager,
                           WorkFlowSyncHandler workFlowSyncHandlerV1) {
        this.appConfigDao = appConfigDao;
        this.eventLogsDaoHelper = eventLogsDaoHelper;
        this.messengerUtils = messengerUtils;
        this.taskUtils = taskUtils;
        this.multiAppsManager = multiAppsManager;
        this.workFlowSyncHandlerV1 = workFlowSyncHandlerV1;
    }

    /**
     * Passes the device id, app id and environment id to the multi-app manager; execute runs this
     * ahead of the status write, between two interruption checks.
     */
    private void deactivateMultiApp(AppCommand appCommand) {
        multiAppsManager.handleAppCommand(appCommand.getDeviceId(), appCommand.getAppInfo().getAppId(), appCommand.getAppInfo().getEnvironmentId());
    }

    @Override
    public void execute(AppCommand appCommand, boolean isAppOnlySync) throws InterruptedException {
        try {
            // Only DatabaseException is caught below, so an InterruptedException from either check
            // leaves execute before anything is written to the database.
            taskUtils.checkNotInterrupted();
            deactivateMultiApp(appCommand);
            taskUtils.checkNotInterrupted();
            int appId = appCommand.getAppInfo().getAppId();
            String deviceId = appCommand.getDeviceId();
            String environmentId = appCommand.getAppInfo().getEnvironmentId();
            appConfigDao.updateAppStatus(appId, deviceId, "Paused", environmentId);
            // The record is read only after the status write and may be null, in which case the
            // state copy below is skipped.
            AppConfigInfo masterDo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);

            String appState = appCommand.getAppInfo().getAppState();

            // A null state in the command leaves the stored state untouched; with both a state and
            // a record present, one extra updateAppDetail write happens.
            if (appState != null && masterDo != null) {
                masterDo.setAppState(appState);
                appConfigDao.updateAppDetail(masterDo, deviceId);
            }

            // Push requests are cancelled whether or not a record was found or updated above.
            workFlowSyncHandlerV1.cancelPushRequests(deviceId, appId, environmentId);
            // Read again so the log reflects the record after both writes; a missing record falls
            // back to empty strings, so the log and message are still sent.
            AppConfigInfo appDetail = appConfigDao.getAppDetailById(appId, deviceId, environmentId);

            String appGuid;
            String environmentGuid;
            String appVersion;
            String appName;
            if (appDetail != null) {
                appName = appDetail.getAppName();
                appGuid = appDetail.getAppGuid();
                environmentGuid = appDetail.getEnvironmentGuid();
                appVersion = appDetail.getAppVersion();
            } else {
                appGuid = "";
                appVersion = "";
                appName = "";
                environmentGuid = "";
            }

            final EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
            eventLogBuilder.setAppId(Integer.toString(appId));
            eventLogBuilder.setAppName(appName);
            eventLogBuilder.setAppVersion(appVersion);
            // Fixed class and method names tag the entry; they are not taken from this class's own
            // name.
            eventLogBuilder.setClassName("PauseHandler");
            eventLogBuilder.setMethodName("executeCommandWorkFlow");
            eventLogBuilder.setEnvironmentId(environmentId);
            eventLogBuilder.setAppGuid(appGuid);
            eventLogBuilder.setThreadId(Thread.currentThread().getId());
            eventLogBuilder.setLevel(LogLevel.INFO);
            eventLogBuilder.setCategory(LogCategory.APP);
            eventLogBuilder.setMessage("version :" + appVersion);
            // This text uses the version carried by the command, while the event log message above
            // uses the stored version.
            String message = String.format("App blocked; App=%s; Version=%s", appName, appCommand.getAppInfo().getAppVersion());
            Logger.logWithName(message, "AppBlocked");
            // Fixed identifier passed as the first argument of EventLog.create for this success
            // entry.
            String uuid = "el_app_deactivate_success_v1";
            eventLogsDaoHelper.saveLog(EventLog.create(uuid, deviceId, eventLogBuilder, appName, appGuid, environmentGuid));

            // CATALOG_UPDATE goes out only when every earlier step finished without a
            // DatabaseException, carrying the command's ids and a success status.
            Map<String, Object> extras = new ConcurrentHashMap<>();

            extras.put("appId", appCommand.getAppInfo().getAppId());
            extras.put("environmentId", appCommand.getAppInfo().getEnvironmentId());
            extras.put("deviceId", appCommand.getDeviceId());
            extras.put("status", "APP_DEACTIVATE_SUCCESS");
            messengerUtils.sendMessage("CATALOG_UPDATE", extras);
        } catch (DatabaseException exception) {
            Logger.logException("[PauseHandler][executeCommandWorkFlow]"
                    + " Exception while update of the app status", exception);
        }
    }
}
