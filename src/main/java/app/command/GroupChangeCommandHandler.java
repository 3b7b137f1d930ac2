/*
 * Builds a GroupChange AppCommand for the app and device through the adapter and forwards it to
 * the listener along with the app-only-sync flag.
 */
package app.command;

import com.google.inject.Inject;

import apps.AppInfo;
import exceptions.CommandException;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.module.appsyncmanager.AppCommandAdapter;
import net.quaritor.snap.utils.Logger;

public class GroupChangeCommandHandler extends CommandHandler {
    public static final String TYPE = "GroupChange";

    private final AppCommandAdapter adapter;

    @Inject
    public GroupChangeCommandHandler(AppCommandAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void execute(AppInfo appInfo, String deviceId, boolean isAppOnlySync) throws InterruptedException {
        try {
            AppCommand command = adapter.createCommand(appInfo, deviceId, TYPE);
            // Depends on setListener having been called; an InterruptedException from the listener
            // leaves this method.
            getListener().onCommandReady(command, isAppOnlySync);

        } catch (CommandException e) {
            // Failure to form the command is logged and swallowed; nothing reaches the listener.
            Logger.logException("[DeleteCommandHandler][performCommandExecution] exception while forming the command" + e.getMessage(), e);
        }
    }
}
