/*
 * Base for command handlers; the caller sets the listener before execute, and subclasses report
 * each command they build through it.
 */
package app.command;

import apps.AppInfo;

public abstract class CommandHandler {
    private CommandListener listener;

    public CommandListener getListener() {
        return listener;
    }

    public void setListener(CommandListener listener) {
        this.listener = listener;
    }

    public abstract void execute(AppInfo appInfo, String deviceId, boolean isAppOnlySync) throws InterruptedException;
}
