/*
 * Removes an app from a device when an AppCommand arrives. After an interruption check, deleteApp
 * stops the app's pending sync work, records its last version and form ids, then removes its
 * shortcut, contracts and users and clears the latest flag on its fonts. Which sync work is
 * cancelled depends on the app type reported by the app's contract provider. deleteApp catches
 * every exception, so a failure at any step is logged, the steps after it are skipped, and execute
 * still returns normally.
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

public class UpdationHandler implements CommandHandler {

    private final ReplicationManager replicationManager;
    private final ContractManager contractManager;
    private final UiHelper uiHelper;
    private final InterruptionChecker taskUtils;
    private final AppMasterConfigurationsDaoHelper appMasterConfigDaoHelper;
    private final FormDetailHelper formDetailHelper;
    private final UserListManager userListManager;
    private final FontDetailsHelper fontDetailsDaoHelper;
    private final WorkFlowSyncHandler workFlowSyncHandlerV1;

    @Inject
    public UpdationHandler(ReplicationManager replicationManager, ContractManager contractManager, UiHelper uiHelper,
                           InterruptionChecker taskUtils, AppMasterConfigurationsDaoHelper appMasterConfigDaoHelper,
                           FormDetailHelper formDetailHelper, UserListManager userListManager,
                           FontDetailsHelper fontDetailsDaoHelper, WorkFlowSyncHandler workFlowSyncHandlerV1) {

        this.replicationManager = replicationManager;
        this.contractManager = contractManager;
        this.uiHelper = uiHelper;
        this.taskUtils = taskUtils;
        this.appMasterConfigDaoHelper = appMasterConfigDaoHelper;
        this.formDetailHelper = formDetailHelper;
        this.userListManager = userListManager;
        this.fontDetailsDaoHelper = fontDetailsDaoHelper;
        this.workFlowSyncHandlerV1 = workFlowSyncHandlerV1;
    }

    private void deleteApp(AppCommand appCommand) {
        Logger.logError("[UpdationHandler][deleteApp] Begins");
        AppInfo appInfo = appCommand.getAppInfo();
        int appId = appInfo.getAppId();
        String deviceId = appCommand.getDeviceId();
        String environmentId = appInfo.getEnvironmentId();
        try {
            // The guid and app type both come from the provider, and these lookups run before
            // deleteContracts further down; a null provider makes getGuid throw
            // NullPointerException, which the catch below logs.
            AppConfigProvider appProvider = contractManager.getProvider(deviceId, appId, environmentId);
            String appGuid = appProvider.getGuid(deviceId, appId, environmentId);

            int appType = contractManager.getProvider(deviceId, appInfo.getAppId(), appInfo.getEnvironmentId())
                    .getAppConfigInfo(deviceId, appInfo.getAppId(), appInfo.getEnvironmentId()).getAppTypeId();


            // Workflow and business apps have their push requests cancelled, and standard apps
            // have replication cancelled by guid; any other type cancels nothing.
            if (appType == AppType.WORKFLOW_APP.getId() || appType == AppType.BUSINESS_APP.getId()) {
                workFlowSyncHandlerV1.cancelPushRequests(deviceId, appInfo.getAppId(), appInfo.getEnvironmentId());
            } else if (appType == AppType.STANDARD_APP.getId()) {
                replicationManager.cancelReplication(deviceId, appGuid, "");
            }

            // Form ids are read here, ahead of the removal steps that follow, and saved together
            // with the guid obtained above.
            appMasterConfigDaoHelper.updateAppLastVersionAndForms(deviceId, String.valueOf(appId), environmentId, appGuid,
                    formDetailHelper.getFormIds(appId, environmentId, deviceId));

            uiHelper.removeShortcut(deviceId, appId, environmentId);
            contractManager.deleteContracts(deviceId, appId, environmentId);
            userListManager.removeAppUsers(String.valueOf(appId), environmentId, deviceId);
            fontDetailsDaoHelper.updateIsLatestToFalseByAppAndEnvironment(deviceId, Integer.toString(appId), environmentId);
            Logger.logError("[UpdationHandler][deleteApp] End");
        } catch (Exception e) {
            Logger.logException("[UpdationHandler][deleteApp] Exception while deleting an app " + appId, e);
        }
    }

    @Override
    public void execute(AppCommand appCommand, boolean isAppOnlySync) throws InterruptedException {
        // Interruption is checked once before deletion and an InterruptedException passes to the
        // caller, while deleteApp itself never throws.
        taskUtils.checkNotInterrupted();
        deleteApp(appCommand);
    }
}
