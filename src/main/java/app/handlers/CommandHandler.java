/*
 * Common contract for handlers acting on one AppCommand; execute may throw InterruptedException.
 */
package app.handlers;

import net.quaritor.snap.model.AppCommand;

public interface CommandHandler {

    void execute(AppCommand appCommand, boolean isAppOnlySync) throws InterruptedException;
}
