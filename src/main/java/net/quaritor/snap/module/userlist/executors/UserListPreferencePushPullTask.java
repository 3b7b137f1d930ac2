/*
 * Runs one user list preference sync in the background. When push is true it asks the push handler
 * to send the preferences; otherwise it asks the pull handler to fetch them. A null handler for
 * the chosen direction makes the task do nothing. Any exception is logged, not rethrown, and the
 * task yields null in every case.
 */
package net.quaritor.snap.module.userlist.executors;

import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;
import net.quaritor.snap.utils.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * Used to push and pull the user list preferences in background
 */
public final class UserListPreferencePushPullTask extends BackgroundTask<Void> {
    /**
     * Fixed at construction. It picks which handler doInBackground uses, and the other handler is
     * never touched.
     */
    private final boolean push;
    @Nullable
    private final UserListPreferencePullExecutors pullHandler;
    @Nullable
    private final UserListPreferencePushExecutor pushHandler;

    public UserListPreferencePushPullTask(@Nullable UserListPreferencePushExecutor pushHandler, @Nullable UserListPreferencePullExecutors pullExecutor,
                                          boolean push) {
        this.pullHandler = pullExecutor;
        this.pushHandler = pushHandler;
        this.push = push;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    protected Void doInBackground() {
        try {
            if (push) {
                if (pushHandler != null) {
                    pushHandler.pushUserListPreference();
                }
            } else {
                if (pullHandler != null) {
                    pullHandler.fetchUserListPreference();
                }
            }
        } catch (Exception e) {
            // Exceptions stop here, so the caller gets only the null result and no failure signal.
            Logger.logException("[UserListPreferencePushPullTask][doInBackground] ", e);
        }
        return null;
    }
}
