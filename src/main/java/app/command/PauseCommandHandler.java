/*
 * Builds a Pause AppCommand for the app and device through the adapter and hands it to the
 * listener together with the app-only-sync flag.
 */
package app.command;

import com.google.inject.Inject;

import apps.AppInfo;
import exceptions.CommandException;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.module.appsyncmanager.AppCommandAdapter;
import net.quaritor.snap.utils.Logger;

public class PauseCommandHandler extends CommandHandler {
    public static final String TYPE = "Pause";
    private final AppCommandAdapter adapter;

    @Inject
    public PauseCommandHandler(AppCommandAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void execute(AppInfo appInfo, String deviceId, boolean isAppOnlySync) throws InterruptedException {
        try {
            AppCommand command = adapter.createCommand(appInfo, deviceId, TYPE);
            // The listener must be set first; an InterruptedException it raises propagates to the
            // caller.
            getListener().onCommandReady(command, isAppOnlySync);

        } catch (CommandException e) {
            // Command creation errors are logged and swallowed, so no callback fires for them.
            Logger.logException("[PauseCommandHandler][performCommandExecution] exception while forming the command" + e.getMessage(), e);
        }
    }
}
