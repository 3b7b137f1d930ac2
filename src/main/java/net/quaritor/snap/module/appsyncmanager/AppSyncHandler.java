package net.quaritor.snap.module.appsyncmanager;

import com.google.inject.Inject;

import java.util.List;

import app.command.CommandDispatcher;
import app.command.CommandListener;
import app.database.entity.AppMasterConfigurationEntity;
import app.handlers.ActivateAppHandler;
import app.handlers.CommandHandler;
import app.handlers.DeleteAppHandler;
import app.handlers.GroupChangeHandler;
import app.handlers.InstallAppHandler;
import app.handlers.PauseAppHandler;
import app.handlers.UpdateAppInfoHandler;
import apps.AppInfo;
import exceptions.CommandException;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.utils.Logger;

/**
 * Runs the command of one app of a catalogue sync (AppSyncTask): CommandDispatcher forms the
 * command (an install or update downloads the package first) and hands it back here, where the
 * app handler of its type applies it to the device. Finishing the last app ends the sync.
 */
public class AppSyncHandler implements CommandListener {

    private final CommandDispatcher commandDispatcher;
    private final AppSyncManager appSyncManager;
    private final InstallAppHandler installAppHandler;
    private final ActivateAppHandler activateAppHandler;
    private final PauseAppHandler pauseAppHandler;
    private final DeleteAppHandler deleteAppHandler;
    private final GroupChangeHandler groupChangeHandler;
    private final UpdateAppInfoHandler updateAppInfoHandler;

    @Inject
    public AppSyncHandler(CommandDispatcher commandDispatcher, AppSyncManager appSyncManager,
                          InstallAppHandler installAppHandler,
                          ActivateAppHandler activateAppHandler, PauseAppHandler pauseAppHandler,
                          DeleteAppHandler deleteAppHandler, GroupChangeHandler groupChangeHandler,
                          UpdateAppInfoHandler updateAppInfoHandler) {
        this.commandDispatcher = commandDispatcher;
        this.appSyncManager = appSyncManager;
        this.installAppHandler = installAppHandler;
        this.activateAppHandler = activateAppHandler;
        this.pauseAppHandler = pauseAppHandler;
        this.deleteAppHandler = deleteAppHandler;
        this.groupChangeHandler = groupChangeHandler;
        this.updateAppInfoHandler = updateAppInfoHandler;
    }

    public void executeAppCommand(String deviceId, AppInfo appInfo, boolean isAppOnlySync,
                                  List<AppMasterConfigurationEntity> pendingEntities) throws InterruptedException {
        try {
            commandDispatcher.dispatch(appInfo, deviceId, this, isAppOnlySync);
        } catch (CommandException e) {
            Logger.logException("[AppSyncHandler][executeAppCommand] " + e.getMessage(), e);
        }
    }

    private CommandHandler handlerOf(String commandType) {
        switch (commandType) {
            case "Install":
            case "Update":
                return installAppHandler;
            case "Activate":
                return activateAppHandler;
            case "Pause":
                return pauseAppHandler;
            case "Delete":
                return deleteAppHandler;
            case "GroupChange":
                return groupChangeHandler;
            case "UpdateAppInfo":
                return updateAppInfoHandler;
            default:
                return null;
        }
    }

    @Override
    public void onCommandReady(AppCommand command, boolean isAppOnlySync) throws InterruptedException {
        CommandHandler handler = handlerOf(command.getCommandType());
        if (handler != null) {
            handler.execute(command, isAppOnlySync);
        }
    }

    @Override
    public void onCommandFailed(AppCommand command) {
        appSyncManager.onSyncFailed(command.getDeviceId());
    }

    @Override
    public void onAppCommand(String environmentId, AppDetails appDetails, CommandExecutionListener commandExecutionListener) {
        boolean isSuccessful = true;
        try {
            executeAppCommand(appDetails.getDeviceId(), appDetails.getAppInfo(), true, null);
        } catch (InterruptedException e) {
            isSuccessful = false;
            Thread.currentThread().interrupt();
        }
        commandExecutionListener.onCommandExecuted(isSuccessful);
    }

    /** After each app's task. */
    public void finishSync(boolean failed, String deviceId) {
        if (failed) {
            appSyncManager.onSyncFailed(deviceId);
        }
    }

    /** After the last app's task: the sync of the tenant has ended. */
    public void finishSyncWithStatus(boolean failed, String deviceId) {
        appSyncManager.onSyncFinished(deviceId);
    }

    public void removeApp(AppInfo appInfo) {
        appSyncManager.removeApp(appInfo);
    }
}
