package app.command;

import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.module.appsyncmanager.AppDetails;
import net.quaritor.snap.module.appsyncmanager.CommandExecutionListener;

/**
 * Callback for command creation.
 */
public interface CommandListener {
    /**
     * Will be called when a command is ready to be sent to the device.
     *
     * @param command The command.
     */
    void onCommandReady(AppCommand command, boolean isAppOnlySync)
            throws InterruptedException;

    /**
     * Will be called if the app download failed.
     *
     * @param command The command.
     */
    void onCommandFailed(AppCommand command);

    /**
     * Will be called for an app related command.
     *
     * @param environmentId      envId
     * @param appDetails         appDetails
     * @param commandExecutionListener commandExecutionListener
     */
    void onAppCommand(String environmentId, AppDetails appDetails,
                      CommandExecutionListener commandExecutionListener);
}
