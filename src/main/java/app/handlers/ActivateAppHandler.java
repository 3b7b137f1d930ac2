/*
 * Activates one app for one device and environment by marking its stored configuration "Active",
 * storing the command's version GUID when one is given, and asking the workflow sync handler to
 * sync the app state. On success it saves an event log and publishes a CATALOG_UPDATE message with
 * status APP_ACTIVATE_SUCCESS. A DatabaseException from the calls in the try block is caught,
 * saved as a failure event log built from the command's own fields, and published on the same
 * CATALOG_UPDATE topic with status APP_ACTIVATE_FAILED. An InterruptedException from the
 * interruption check is not caught and reaches the caller.
 */
package app.handlers;

import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import messaging.MessengerUtils;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.taskmanager.InterruptionChecker;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.utils.Logger;
import exceptions.DatabaseException;

public class ActivateAppHandler implements CommandHandler {
    private final WorkFlowSyncHandler workFlowSyncHandlerV1;
    private final AppConfigDao appConfigDao;
    private final EventLogsDaoHelper eventLogsDaoHelper;
    private final MessengerUtils messengerUtils;
    /**
     * Checked once, before any stored state is touched.
     */
    private final InterruptionChecker taskUtils;


    @Inject
    public ActivateAppHandler(AppConfigDao appConfigDao, EventLogsDaoHelper eventLogsDaoHelper,
                              MessengerUtils messengerUtils,
                              InterruptionChecker taskUtils,
                              WorkFlowSyncHandler workFlowSyncHandlerV1) {
        this.appConfigDao = appConfigDao;
        this.eventLogsDaoHelper = eventLogsDaoHelper;
        this.messengerUtils = messengerUtils;
        this.taskUtils = taskUtils;
        this.workFlowSyncHandlerV1 = workFlowSyncHandlerV1;
    }

    @Override
    public void execute(AppCommand appCommand, boolean isAppOnlySync) throws InterruptedException {

        try {
            // Placed first so an interrupted task exits without writing anything, and it sits
            // outside the catch so the exception propagates instead of producing a failure log.
            taskUtils.checkNotInterrupted();

            int appId = appCommand.getAppInfo().getAppId();
            String deviceId = appCommand.getDeviceId();
            String envId = appCommand.getAppInfo().getEnvironmentId();
            // App id, device id and environment id form the key used by every later lookup and
            // update in this class.
            appConfigDao.updateAppStatus(appId, deviceId, "Active", envId);

            AppConfigInfo appDetailInfo = appConfigDao.getAppDetailById(appId, deviceId, envId);
            String appVersionGuid = appCommand.getAppInfo().getAppVersionGuid();
            // A null version GUID leaves the stored detail as it is; only a non-null one is copied
            // onto the fetched record and written back for this device.
            if (appVersionGuid != null) {
                appDetailInfo.setAppVersionGuid(appVersionGuid);
                appConfigDao.updateAppDetail(appDetailInfo, deviceId);
            }
            // Runs after both writes, and nothing in this method reverts them, so a
            // DatabaseException from here on still leaves the Active status and any new version
            // GUID stored.
            workFlowSyncHandlerV1.syncAppState(deviceId, appId, envId);
            notifyActivationSuccess(appId, deviceId, envId, appCommand.getAppInfo().getAppVersion());

        } catch (DatabaseException e) {
            Logger.logException("[ActivateHandler][executeCommandWorkFlow] Exception while update of the app status", e);
            // Order matters to createFailure: app GUID, version GUID, then app key, and the app
            // GUID is also reused on the builder.
            String[] attributes = new String[3];
            attributes[0] = appCommand.getAppInfo().getAppGuid();
            attributes[1] = appCommand.getAppInfo().getAppVersionGuid();
            attributes[2] = appCommand.getAppInfo().getAppKey();
            EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
            eventLogBuilder.setAppId(Integer.toString(appCommand.getAppInfo().getAppId()));
            eventLogBuilder.setAppGuid(attributes[0]);
            eventLogBuilder.setAppVersion(appCommand.getAppInfo().getAppVersion());
            eventLogBuilder.setSourceClass("ActivateHandler");
            eventLogBuilder.setMethodName("executeCommandWorkFlow");
            eventLogBuilder.setEnvironmentId(appCommand.getAppInfo().getEnvironmentId());
            eventLogBuilder.setEnvironmentGuid(appCommand.getAppInfo().getEnvironmentGuid());
            eventLogBuilder.setThreadId(Thread.currentThread().getId());
            eventLogBuilder.setLevel(LogLevel.ERROR);
            eventLogBuilder.setCategory(LogCategory.APP);
            eventLogBuilder.setMessage("version :" + appCommand.getAppInfo().getAppVersion());

            // Every value here comes from the command rather than a database read, since a
            // database call is what failed.
            eventLogsDaoHelper.saveLog(
                    EventLog.createFailure(
                            "el_app_activate_failed_v1",
                            appCommand.getDeviceId(),
                            eventLogBuilder,
                            attributes));

            // Carries the same keys as the success message and differs only in status, so
            // listeners on CATALOG_UPDATE tell the outcomes apart by status alone.
            final Map<String, Object> messagePayload = new ConcurrentHashMap<>();
            messagePayload.put("appId", appCommand.getAppInfo().getAppId());
            messagePayload.put("environmentId", appCommand.getAppInfo().getEnvironmentId());
            messagePayload.put("deviceId", appCommand.getDeviceId());
            messagePayload.put("status", "APP_ACTIVATE_FAILED");
            messengerUtils.sendMessage("CATALOG_UPDATE", messagePayload);
        }

    }

    /**
     * Re-reads the app detail so the log line, event log and GUIDs reflect what is stored,
     * including a version GUID just written by execute, while the version string itself comes from
     * the command.
     */
    private void notifyActivationSuccess(int appId, String deviceId, String envId, String appVersion) {
        AppConfigInfo appDetailInfo = appConfigDao.getAppDetailById(appId, deviceId, envId);
        EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
        eventLogBuilder.setAppId(Integer.toString(appId));
        eventLogBuilder.setAppGuid(appDetailInfo.getAppGuid());
        eventLogBuilder.setAppVersion(appVersion);
        eventLogBuilder.setSourceClass("ActivateHandler");
        eventLogBuilder.setMethodName("executeCommandWorkFlow");
        eventLogBuilder.setEnvironmentId(envId);
        eventLogBuilder.setEnvironmentGuid(appDetailInfo.getEnvironmentGuid());
        eventLogBuilder.setThreadId(Thread.currentThread().getId());
        eventLogBuilder.setLevel(LogLevel.INFO);
        eventLogBuilder.setCategory(LogCategory.APP);
        eventLogBuilder.setMessage("appVersion :" + appVersion);

        Logger.logWithName(String.format("App activated; App=%s; Version=%s",
                appDetailInfo.getAppGuid(), appVersion), "AppActivated");

        // The app, environment and version GUIDs from the re-read record are passed as trailing
        // arguments to the success event.
        eventLogsDaoHelper.saveLog(EventLog.create(
                "el_app_activate_success_v1",
                deviceId,
                eventLogBuilder,
                appDetailInfo.getAppGuid(),
                appDetailInfo.getEnvironmentGuid(),
                appDetailInfo.getAppVersionGuid()));

        final Map<String, Object> messagePayload = new ConcurrentHashMap<>();
        messagePayload.put("appId", appId);
        messagePayload.put("environmentId", envId);
        messagePayload.put("deviceId", deviceId);
        messagePayload.put("status", "APP_ACTIVATE_SUCCESS");
        // Sent only after the success event log has been saved.
        messengerUtils.sendMessage("CATALOG_UPDATE", messagePayload);
    }
}
