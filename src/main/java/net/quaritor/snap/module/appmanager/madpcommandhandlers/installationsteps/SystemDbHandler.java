package net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps;

import com.google.inject.Inject;

import java.util.List;

import app.database.entity.AppMasterConfigurationEntity;
import dialogs.AppState;
import syncstatus.ReplicationStatus;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.AppMasterConfigurationsDaoHelper;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.appdatamigration.formdetails.FormDetailHelper;
import net.quaritor.snap.utils.Logger;
import apps.AppInfo;
import contract.ContractManager;
import exceptions.DatabaseException;

/**
 * Saves the installed app details into the system db.
 */
public class SystemDbHandler implements InstallationStep {
  private static final String LOG_TAG = "SystemDbHandler";
  /**
   * Set only when an Update runs execute, for executedCommand. Rollback of an Update reads it only
   * for that command, so a step that never ran for the command restores nothing.
   */
  private AppSnapshot rollbackState;
  private AppCommand executedCommand;
  private final AppConfigDao appConfigDao;
  private final ContractManager contractManager;
  private final DeviceIdStore appConfig;
  private final AppMasterConfigurationsDaoHelper appMasterConfigDaoHelper;
  private final FormDetailHelper formDetailHelper;

  @Inject
  SystemDbHandler(AppConfigDao appConfigDao, ContractManager contractManager,
                  DeviceIdStore appConfig,
                  AppMasterConfigurationsDaoHelper appMasterConfigDaoHelper,
                  FormDetailHelper formDetailHelper) {
    this.appConfigDao = appConfigDao;
    this.contractManager = contractManager;
    this.appConfig = appConfig;
    this.appMasterConfigDaoHelper = appMasterConfigDaoHelper;
    this.formDetailHelper = formDetailHelper;
  }

  /**
   * Saves the app details into the system db, with app status as UPDATED for the update case.
   *
   * @inheritDoc
   */
  @Override
  public void execute(AppCommand appCommand) throws DatabaseException {
    AppInfo appInfo = appCommand.getAppInfo();
    String environmentId = appInfo.getEnvironmentId();
    int appId = appInfo.getAppId();
    String deviceId = appCommand.getDeviceId();
    rollbackState = null;
    executedCommand = appCommand;

    AppConfigInfo info =
        contractManager.getContract(deviceId, appId, environmentId).getAppConfigInfo(deviceId, appId, environmentId);
    // If the contract gives no config, this step saves nothing.
    if (info == null) return;

    info.setDeviceId(deviceId);
    info.setDeviceAppId(String.valueOf(appConfig.getAppIdFor(deviceId)));
    // The check is case-sensitive. Any other command type, including null, is handled as a new
    // install.
    if ("Update".equals(appCommand.getCommandType())) {
      info.setAppState(String.valueOf(AppState.UPDATED.toInt()));
    }
    if (appInfo.getAppPackage() != null) {
      info.setPackageId(appInfo.getAppPackage().getPackageId());
    }
    info.setAppGuid(appInfo.getAppGuid());
    info.setEnvironmentGuid(appInfo.getEnvironmentGuid());
    info.setAppIcon(appInfo.getAppIcon());
    info.setAppDescription(appInfo.getAppDescription());
    if (appCommand.getAppInfo().getAppPackage() != null && appCommand.getAppInfo().getAppPackage().getPackageVersion() != null) {
      info.setPackageVersion(appCommand.getAppInfo().getAppPackage().getPackageVersion());
    }

    Logger.logDebug("[SystemDbHandler][execute] app Id" + info.getAppId());
    String appVersion = appInfo.getAppVersion();
    // Falls back to the contract's active version when the command carries none.
    if (appVersion == null || appVersion.isEmpty()) {
      appVersion = info.getActiveVersion();
    }
    String appName = appInfo.getAppName();
    List<String> formIds = formDetailHelper.getFormIds(appId, environmentId, deviceId);
    if ("Update".equals(appCommand.getCommandType())) {
      // The snapshot is taken before any write, so rollback can restore the rows as they were.
      AppConfigInfo appConfigInfo =
          appConfigDao.getAppDetailById(appId, deviceId, environmentId);
      AppMasterConfigurationEntity masterConfig =
          appMasterConfigDaoHelper.getAppMasterConfigurationsEntity(deviceId, String.valueOf(appId), environmentId);
      rollbackState = new AppSnapshot(appConfigInfo, masterConfig);
      // An update keeps the app's status (Active or Paused); a new app starts Active (the catalogue
      // opens only Active or Paused apps, and the next sync pauses one the server has paused).
      info.setStatus(appConfigInfo != null ? appConfigInfo.getStatus() : "Active");

      appConfigDao.updateAppDetailUsingAppIdEnvId(info, deviceId);
      // With no previous master configuration there is nothing to update, so one is inserted.
      if (masterConfig == null) {
        appMasterConfigDaoHelper.saveAppMasterConfigurations(deviceId,
                String.valueOf(appId), environmentId, appName,
            ReplicationStatus.ACTIVE.getKey(), appVersion,
                    formIds);
      } else {
        appMasterConfigDaoHelper.updateAppMasterConfigurations(deviceId,
                String.valueOf(appId), environmentId, appName,
                ReplicationStatus.ACTIVE.getKey(), appVersion, formIds);
      }
    } else {
      // For a new install both rows are inserted; rollback then deletes both.
      info.setStatus("Active");
      appConfigDao.saveAppDetail(info, deviceId);
      appMasterConfigDaoHelper.saveAppMasterConfigurations(deviceId,
              String.valueOf(appId), environmentId, appName,
              ReplicationStatus.ACTIVE.getKey(),
              appVersion, formIds);
    }
  }

  @Override
  public String getName() {
    return LOG_TAG;
  }

  /**
   * In case of update we restore old app config into db.
   * In other cases we would delete the app details and the master configuration from the db.
   *
   * @inheritDoc
   */
  @Override
  public void rollback(AppCommand appCommand) {
    AppInfo appInfo = appCommand.getAppInfo();
    int appId = appInfo.getAppId();
    try {
      if ("Update".equals(appCommand.getCommandType())) {
        // The master configuration is restored, always with ACTIVE status, if one existed before
        // the update; otherwise the one the update inserted is deleted. Nothing is restored unless
        // execute last ran for this command.
        if (rollbackState == null || executedCommand != appCommand) {
          return;
        }
        if (rollbackState.appConfigInfo == null) {
          appConfigDao.deleteAppDetailById(appId, appCommand.getDeviceId(), appInfo.getEnvironmentId());
        } else {
          appConfigDao.updateAppDetail(rollbackState.appConfigInfo, appCommand.getDeviceId());
        }
        AppMasterConfigurationEntity masterConfig = rollbackState.appMasterConfig;
        if (masterConfig != null) {
          appMasterConfigDaoHelper.updateAppMasterConfigurations(appCommand.getDeviceId(), masterConfig.getAppId(),
                  masterConfig.getEnvironmentId(), masterConfig.getAppName(),
                  ReplicationStatus.ACTIVE.getKey(), masterConfig.getAppActiveVersion(),
                  masterConfig.getAppActiveVersionForms());
        } else {
          appMasterConfigDaoHelper.deleteAppMasterConfigurations(appCommand.getDeviceId(), String.valueOf(appId), appInfo.getEnvironmentId());
        }
      } else {
        appConfigDao.deleteAppDetailById(appId, appCommand.getDeviceId(), appInfo.getEnvironmentId());
        appMasterConfigDaoHelper.deleteAppMasterConfigurations(appCommand.getDeviceId(), String.valueOf(appId), appInfo.getEnvironmentId());
      }
    } catch (DatabaseException e) {
      Logger.logException("[SystemDbHandler][rollback] " +
          "Exception while deleting the app:" + appId + " environmentId: "
          + appInfo.getEnvironmentId(), e);
    }
  }
}
