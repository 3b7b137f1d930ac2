/*
 * Each command goes through execute, which asks handlerOf for the handler of its type string and,
 * if one matches, runs it with the app-only-sync flag passed on unchanged. The class keeps no
 * state beyond the six final handler references, so concurrent calls share only those handlers.
 */
package commands;

import com.google.inject.Inject;

import app.handlers.ActivateAppHandler;
import app.handlers.CommandHandler;
import app.handlers.DeleteAppHandler;
import app.handlers.GroupChangeHandler;
import app.handlers.InstallAppHandler;
import app.handlers.PauseAppHandler;
import app.handlers.UpdateAppInfoHandler;
import net.quaritor.snap.model.AppCommand;

/**
 * Applies a formed command to the device through the app handler of its type: an install or
 * update installs the downloaded package, the others activate, pause, delete, regroup or update
 * the app's details. A type without a handler is ignored.
 */
public class AppCommandHandler {

    private final InstallAppHandler installAppHandler;
    private final ActivateAppHandler activateAppHandler;
    private final PauseAppHandler pauseAppHandler;
    private final DeleteAppHandler deleteAppHandler;
    private final GroupChangeHandler groupChangeHandler;
    private final UpdateAppInfoHandler updateAppInfoHandler;

    /**
     * Guice supplies all six handlers; Install and Update share installAppHandler, so only five
     * distinct handlers are ever chosen.
     */
    @Inject
    public AppCommandHandler(InstallAppHandler installAppHandler, ActivateAppHandler activateAppHandler,
                             PauseAppHandler pauseAppHandler, DeleteAppHandler deleteAppHandler,
                             GroupChangeHandler groupChangeHandler, UpdateAppInfoHandler updateAppInfoHandler) {
        this.installAppHandler = installAppHandler;
        this.activateAppHandler = activateAppHandler;
        this.pauseAppHandler = pauseAppHandler;
        this.deleteAppHandler = deleteAppHandler;
        this.groupChangeHandler = groupChangeHandler;
        this.updateAppInfoHandler = updateAppInfoHandler;
    }

    /**
     * Any InterruptedException thrown by the chosen handler goes straight to the caller; a command
     * with no matching type returns normally and has no effect.
     */
    public void execute(AppCommand command, boolean isAppOnlySync) throws InterruptedException {
        CommandHandler handler = handlerOf(command.getCommandType());
        if (handler != null) {
            handler.execute(command, isAppOnlySync);
        }
    }

    /**
     * The match is exact and case-sensitive, so "install" returns null and execute ignores it.
     * commandType must not be null, because a switch on a null String throws NullPointerException.
     */
    private CommandHandler handlerOf(String commandType) {
        switch (commandType) {
            case "Install":
            // An update is handled exactly like an install of the newly downloaded package.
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
}
