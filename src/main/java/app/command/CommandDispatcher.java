/*
 * Routes an app command to its handler by the command type string carried in AppInfo. The
 * constructor receives one handler per type through injection, and dispatch looks up the matching
 * handler, installs the caller's listener on it and then runs it. The listener must be set before
 * execute because handlers report through it. Unsupported types raise CommandException instead of
 * reaching a handler.
 */
package app.command;

import com.google.inject.Inject;

import apps.AppInfo;
import exceptions.CommandException;
import net.quaritor.snap.module.lockdown.utils.MCCallbacksHandler;

public class CommandDispatcher {
    private final InstallCommandHandler installHandler;
    private final ActivateCommandHandler activateHandler;
    private final UpdateCommandHandler updateHandler;
    private final PauseCommandHandler pauseHandler;
    private final DeleteCommandHandler deleteHandler;
    private final GroupChangeCommandHandler groupChangeHandler;
    private final UpdateAppInfoCommandHandler updateAppInfoHandler;

    @Inject
    public CommandDispatcher(InstallCommandHandler installHandler,
                             ActivateCommandHandler activateHandler,
                             UpdateCommandHandler updateHandler,
                             PauseCommandHandler pauseHandler,
                             DeleteCommandHandler deleteHandler,
                             GroupChangeCommandHandler groupChangeHandler,
                             UpdateAppInfoCommandHandler updateAppInfoHandler,
                             MCCallbacksHandler mcCallbacksHandler) {
        this.installHandler = installHandler;
        this.activateHandler = activateHandler;
        this.updateHandler = updateHandler;
        this.pauseHandler = pauseHandler;
        this.deleteHandler = deleteHandler;
        this.groupChangeHandler = groupChangeHandler;
        this.updateAppInfoHandler = updateAppInfoHandler;
    }

    /**
     * Finds a handler for dispatching the command.
     *
     * @param commandType The command type.
     * @return The command handler. null if the handler does not exist.
     */
    private CommandHandler findHandler(String commandType) {
        // Matching is exact and case-sensitive against each handler's TYPE constant: "Pause"
        // returns pauseHandler, while "pause" falls to default and yields null. A null type makes
        // the string switch throw NullPointerException.
        switch (commandType) {
            case InstallCommandHandler.TYPE:
                return installHandler;
            case ActivateCommandHandler.TYPE:
                return activateHandler;
            case UpdateCommandHandler.TYPE:
                return updateHandler;
            case PauseCommandHandler.TYPE:
                return pauseHandler;
            case DeleteCommandHandler.TYPE:
                return deleteHandler;
            case GroupChangeCommandHandler.TYPE:
                return groupChangeHandler;
            case UpdateAppInfoCommandHandler.TYPE:
                return updateAppInfoHandler;
            default:
                return null;
        }
    }

    /**
     * Dispatches the command for handling.
     *
     * @param appInfo         The appInfo.
     */
    public void dispatch(AppInfo appInfo,
                         String deviceId,
                         CommandListener listener,
                         boolean isAppOnlySync) throws CommandException, InterruptedException {
        String commandType = appInfo.getCommand();
        CommandHandler handler = findHandler(commandType);
        // A null handler means the type matched no case above; the message includes the unmatched
        // type, e.g. "command is not supported Reinstall".
        if (handler == null) {
            throw new CommandException("command is not supported " + commandType);
        }
        // Handlers are shared instances, so each dispatch overwrites the listener left by the
        // previous one before executing.
        handler.setListener(listener);
        handler.execute(appInfo, deviceId, isAppOnlySync);
    }
}
