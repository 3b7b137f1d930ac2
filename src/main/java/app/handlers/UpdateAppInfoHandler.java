/*
 * Applies the app type and state from an AppCommand to the stored app config, then refreshes the
 * app's shortcut and announces the change with a CATALOG_UPDATE message. When no stored record
 * matches the command's app id, device id and environment id, nothing is done. The shortcut is
 * removed before saving and reinstalled only when the contract provider's detail info reports that
 * an update is required. A DatabaseException is logged and ends the remaining steps, including the
 * message.
 */
package app.handlers;

import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import appmodel.AppDetailInfo;
import apps.AppInfo;
import contract.AppConfigProvider;
import contract.ContractManager;
import exceptions.DatabaseException;
import messaging.MessengerUtils;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;

public class UpdateAppInfoHandler implements CommandHandler {
    private final AppConfigDao appConfigDao;
    private final MessengerUtils messengerUtils;
    private final UiHelper uiHelper;
    private final ContractManager contractManager;

    @Inject
    public UpdateAppInfoHandler(AppConfigDao appConfigDao, MessengerUtils messengerUtils,
                                UiHelper uiHelper, ContractManager contractManager) {
        this.appConfigDao = appConfigDao;
        this.messengerUtils = messengerUtils;
        this.uiHelper = uiHelper;
        this.contractManager = contractManager;
    }

    @Override
    public void execute(AppCommand appCommand, boolean isAppOnlySync) {
        final AppInfo appInfo = appCommand.getAppInfo();
        String environmentId = appInfo.getEnvironmentId();
        int appId = appInfo.getAppId();
        String deviceId = appCommand.getDeviceId();
        // A null result means no stored record for this device and environment; execute then
        // returns without logging or sending anything.
        AppConfigInfo masterDo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);

        if (masterDo != null) {
            masterDo.setAppType(appInfo.getAppTypeId());
            masterDo.setAppState(appInfo.getAppState());
            Logger.logDebug("[UpdateAppInfoHandler][executeCommandWorkFlow] appId:" + masterDo.getAppId() + " environmentId:" + masterDo.getEnvironmentId());

            try {
                // Removal comes first, so if the save throws, the shortcut stays removed and no
                // message is sent.
                uiHelper.removeShortcut(deviceId, appId, environmentId);
                appConfigDao.updateAppDetail(masterDo, deviceId);
                AppConfigProvider appConfigProvider = contractManager.getProvider(deviceId, appId, environmentId);
                // The provider and its detail info may each be null; in either case, or when
                // requiresUpdate is false, the shortcut is not put back.
                if (appConfigProvider != null) {
                    AppDetailInfo appDetailInfo = appConfigProvider.getAppDetailInfo(deviceId, appId, environmentId);
                    if ((appDetailInfo != null) && appDetailInfo.requiresUpdate()) {
                        uiHelper.installShortcut(deviceId, appId, environmentId, masterDo.getAppGuid());
                    }
                }
                // Sent after the shortcut handling, with the command's ids and the
                // APP_INFO_UPDATE_SUCCESS status.
                Map<String, Object> extras = new ConcurrentHashMap<>();

                extras.put("appId", appCommand.getAppInfo().getAppId());
                extras.put("environmentId", appCommand.getAppInfo().getEnvironmentId());
                extras.put("deviceId", appCommand.getDeviceId());
                extras.put("status", "APP_INFO_UPDATE_SUCCESS");
                messengerUtils.sendMessage("CATALOG_UPDATE", extras);
            } catch (DatabaseException e) {
                Logger.logException("[UpdateAppInfoHandler][executeCommandWorkFlow]"
                        + " appConfigDao save failed ", e);
            }
        }
    }
}
