/*
 * Runs one app command on a background task by handing it to the command handler and returns no
 * result. If the handler is interrupted, the task logs the exception and sets the thread's
 * interrupt flag again.
 */
package tasks;

import commands.AppCommandHandler;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;
import net.quaritor.snap.utils.Logger;

/** Installs an app whose package is downloaded: runs its Install command (startup and lockdown apps). */
public class AppInstallTask extends BackgroundTask<Void> {

    private final AppCommandHandler appCommandHandler;
    private final AppCommand command;

    public AppInstallTask(AppCommandHandler appCommandHandler, AppCommand command) {
        this.appCommandHandler = appCommandHandler;
        this.command = command;
    }

    @Override
    public Void doInBackground() {
        try {
            // The second argument is passed as false for every install run through this task.
            appCommandHandler.execute(command, false);
        } catch (InterruptedException e) {
            Logger.logException("[AppInstallTask][doInBackground] install interrupted", e);
            // Sets the interrupt flag again after catching the exception, so the task runner can
            // still see that the thread was interrupted.
            Thread.currentThread().interrupt();
        }
        return null;
    }
}
