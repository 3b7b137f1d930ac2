/*
 * Runs a ReplicationPushExecutor as a background task once the interruption checker has passed. An
 * InterruptedException from the check or from execute is logged and handed to the executor's
 * onError. Cancelling the task hands onError a newly created InterruptedException, so the push
 * executor learns about both kinds of stop through one method.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import net.quaritor.snap.module.datasyncengine.syncexecutors.ReplicationPushExecutor;
import net.quaritor.snap.module.taskmanager.InterruptionChecker;
import net.quaritor.snap.utils.Logger;

public class CustomReplicationPushTask extends BackgroundTask {

    private final ReplicationPushExecutor pushExecutor;
    private final InterruptionChecker taskUtils;

    public CustomReplicationPushTask(ReplicationPushExecutor customReplicationPushExecutor, final InterruptionChecker interruptionChecker) {
        this.pushExecutor = customReplicationPushExecutor;
        this.taskUtils = interruptionChecker;
    }

    @Override
    protected Object doInBackground() {
        try {
            taskUtils.checkNotInterrupted();
            pushExecutor.execute();
        } catch (InterruptedException e) {
            Logger.logError("[CustomPushReplicationTask][doInBackground] task cancelled :" + e);
            handleInterrupt(e);
        }
        return null;
    }

    /**
     * Routes any stop to the push executor's onError; both the catch and onCancelled call it.
     */
    public void handleInterrupt(Exception exception) {
        pushExecutor.onError(exception);
    }

    @Override
    protected void onCancelled() {
        Logger.logError("[CustomPushReplicationTask][onCancelled] onCancelled");
        super.onCancelled();
        // A fresh InterruptedException is created because cancel does not provide one.
        handleInterrupt(new InterruptedException());
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }
}
