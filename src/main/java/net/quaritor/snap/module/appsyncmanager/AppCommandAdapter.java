package net.quaritor.snap.module.appsyncmanager;

import com.google.inject.Inject;

import apps.AppInfo;
import exceptions.CommandException;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.utils.StorageHelper;

/** Makes the command of a type for an app of a tenant; an install or update carries the package's path. */
public class AppCommandAdapter {

    private final StorageHelper storageHelper;

    @Inject
    public AppCommandAdapter(StorageHelper storageHelper) {
        this.storageHelper = storageHelper;
    }

    public AppCommand createCommand(AppInfo appInfo, String deviceId, String commandType) throws CommandException {
        if (appInfo == null || deviceId == null || commandType == null) {
            throw new CommandException("command " + commandType + " lacks its app or device");
        }
        AppCommand command = new AppCommand(appInfo, deviceId, commandType);
        command.setInstallPath(storageHelper.getAppZipPath(deviceId, appInfo.getAppId(), appInfo.getEnvironmentId()));
        return command;
    }
}
