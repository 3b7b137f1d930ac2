/*
 * Deletes an installed app for one device. After an interruption check, deleteApp looks up the
 * app's config provider and GUID, cancels pending work according to the app type, and then clears
 * version and form data, the shortcut, contracts, app users and font "latest" flags. Any exception
 * thrown inside deleteApp is logged and swallowed, so execute returns normally even when deletion
 * stops partway. InterruptedException from the opening check still reaches the caller.
 */
package app.handlers;

import com.google.inject.Inject;

import apps.AppInfo;
import contract.AppConfigProvider;
import contract.ContractManager;
import net.quaritor.snap.database.AppMasterConfigurationsDaoHelper;
import net.quaritor.snap.database.FontDetailsHelper;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.module.appdatamigration.formdetails.FormDetailHelper;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.taskmanager.InterruptionChecker;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;
import userlist.UserListManager;

public class DeleteAppHandler2 implements CommandHandler {

    private final ReplicationManager a;
    private final ContractManager b;
    private final UiHelper c;
    private final InterruptionChecker d;
    private final AppMasterConfigurationsDaoHelper e;
    private final FormDetailHelper f;
    private final UserListManager g;
    private final FontDetailsHelper h;
    private final WorkFlowSyncHandler i;

    @Inject
    public DeleteAppHandler2(ReplicationManager replicationManager, ContractManager contractManager, UiHelper uiHelper,
                             InterruptionChecker taskUtils, AppMasterConfigurationsDaoHelper appMasterConfigDaoHelper,
                             FormDetailHelper formDetailHelper, UserListManager userListManager,
                             FontDetailsHelper fontDetailsDaoHelper, WorkFlowSyncHandler workFlowSyncHandlerV1) {

        // Collaborators are stored once in final fields, so a handler instance keeps the same ones
        // for its whole life.
        a = replicationManager;
        b = contractManager;
        c = uiHelper;
        d = taskUtils;
        e = appMasterConfigDaoHelper;
        f = formDetailHelper;
        g = userListManager;
        h = fontDetailsDaoHelper;
        i = workFlowSyncHandlerV1;
    }

    private void deleteApp(AppCommand appCommand) {
        Logger.logError("[UpdationHandler][deleteApp] Begins");
        AppInfo appInfo = appCommand.getAppInfo();
        int appId = appInfo.getAppId();
        String deviceId = appCommand.getDeviceId();
        String environmentId = appInfo.getEnvironmentId();
        try {
            // The GUID is resolved first because the standard-app cancellation and the version and
            // forms update below both need it.
            AppConfigProvider appProvider = b.getProvider(deviceId, appId, environmentId);
            String appGuid = appProvider.getGuid(deviceId, appId, environmentId);

            // The provider is fetched a second time here to read the app type id, which selects
            // the cancellation branch that follows.
            int appType = b.getProvider(deviceId, appInfo.getAppId(), appInfo.getEnvironmentId())
                    .getAppConfigInfo(deviceId, appInfo.getAppId(), appInfo.getEnvironmentId()).getAppTypeId();


            // Workflow and business apps have their pending push requests cancelled. Standard apps
            // have replication cancelled by GUID, with an empty third argument. Any other type id
            // cancels nothing and goes straight on to cleanup.
            if (appType == AppType.WORKFLOW_APP.getId() || appType == AppType.BUSINESS_APP.getId()) {
                i.cancelPushRequests(deviceId, appInfo.getAppId(), appInfo.getEnvironmentId());
            } else if (appType == AppType.STANDARD_APP.getId()) {
                a.cancelReplication(deviceId, appGuid, "");
            }

            // The form ids for this app and environment are read from f and passed along with the
            // GUID, so the version and form records are updated in a single call.
            e.updateAppLastVersionAndForms(deviceId, String.valueOf(appId), environmentId, appGuid,
                    f.getFormIds(appId, environmentId, deviceId));

            c.removeShortcut(deviceId, appId, environmentId);
            b.deleteContracts(deviceId, appId, environmentId);
            // The user and font helpers take the app id as a string, so the int id is converted at
            // each call.
            g.removeAppUsers(String.valueOf(appId), environmentId, deviceId);
            h.updateIsLatestToFalseByAppAndEnvironment(deviceId, Integer.toString(appId), environmentId);
            Logger.logError("[UpdationHandler][deleteApp] End");
        } catch (Exception e) {
            Logger.logException("[UpdationHandler][deleteApp] Exception while deleting an app " + appId, e);
        }
    }

    @Override
    public void execute(AppCommand appCommand, boolean isAppOnlySync) throws InterruptedException {
        // This check runs before any deletion work, so a cancelled task throws
        // InterruptedException without touching data. deleteApp does not check again once it
        // starts.
        d.checkNotInterrupted();
        deleteApp(appCommand);
    }
}
