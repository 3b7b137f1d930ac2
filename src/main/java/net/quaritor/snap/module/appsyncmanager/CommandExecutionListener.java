package net.quaritor.snap.module.appsyncmanager;

/** Told when the command of an app has been run. */
public interface CommandExecutionListener {

    void onCommandExecuted(boolean isSuccessful);
}
