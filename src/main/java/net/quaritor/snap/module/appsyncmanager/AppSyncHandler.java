package net.quaritor.snap.module.appsyncmanager;

import com.google.inject.Inject;

import java.util.List;

import app.command.CommandDispatcher;
import app.command.CommandListener;
import app.database.entity.AppMasterConfigurationEntity;
import apps.AppInfo;
import commands.AppCommandHandler;
import exceptions.CommandException;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.utils.Logger;

/**
 * Runs the command of one app of a catalogue sync (AppSyncTask): CommandDispatcher forms the
 * command (an install or update downloads the package first) and hands it back here, where
 * AppCommandHandler applies it to the device. Finishing the last app ends the sync.
 */
public class AppSyncHandler implements CommandListener {

    private final CommandDispatcher commandDispatcher;
    private final AppSyncManager appSyncManager;
    private final AppCommandHandler appCommandHandler;

    @Inject
    public AppSyncHandler(CommandDispatcher commandDispatcher, AppSyncManager appSyncManager,
                          AppCommandHandler appCommandHandler) {
        this.commandDispatcher = commandDispatcher;
        this.appSyncManager = appSyncManager;
        this.appCommandHandler = appCommandHandler;
    }

    public void executeAppCommand(String deviceId, AppInfo appInfo, boolean isAppOnlySync,
                                  List<AppMasterConfigurationEntity> pendingEntities) throws InterruptedException {
        try {
            commandDispatcher.dispatch(appInfo, deviceId, this, isAppOnlySync);
        } catch (CommandException e) {
            Logger.logException("[AppSyncHandler][executeAppCommand] " + e.getMessage(), e);
        }
    }

    @Override
    public void onCommandReady(AppCommand command, boolean isAppOnlySync) throws InterruptedException {
        appCommandHandler.execute(command, isAppOnlySync);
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
