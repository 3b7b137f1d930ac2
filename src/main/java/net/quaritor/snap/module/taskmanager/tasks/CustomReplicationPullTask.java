/*
 * Runs a ReplicationPullExecutor as a background task, but only after the interruption checker has
 * passed. If the check or execute throws InterruptedException, the exception is logged and
 * forwarded to the executor's onError. A cancel forwards a new InterruptedException to the same
 * method, so the executor can react to both kinds of stop.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import net.quaritor.snap.module.datasyncengine.syncexecutors.ReplicationPullExecutor;
import net.quaritor.snap.module.taskmanager.InterruptionChecker;
import net.quaritor.snap.utils.Logger;

public class CustomReplicationPullTask extends BackgroundTask {

    private final ReplicationPullExecutor pullExecutor;
    private final InterruptionChecker taskUtils;

    public CustomReplicationPullTask(ReplicationPullExecutor customReplicationPullExecutor, final InterruptionChecker interruptionChecker) {
        this.pullExecutor = customReplicationPullExecutor;
        this.taskUtils = interruptionChecker;
    }

    @Override
    protected Object doInBackground() {
        try {
            taskUtils.checkNotInterrupted();
            pullExecutor.execute();
        } catch (InterruptedException e) {
            Logger.logError("[CustomPullReplicationTask][doInBackground] task cancelled :" + e);
            handleInterrupt(e);
        }
        return null;
    }

    /**
     * Passes the stop reason to the pull executor's error handling; both the catch and onCancelled
     * use it.
     */
    public void handleInterrupt(Exception exception) {
        pullExecutor.onError(exception);
    }

    @Override
    protected void onCancelled() {
        Logger.logError("[CustomPullReplicationTask][onCancelled] onCancelled");
        super.onCancelled();
        // Runs after the base onCancelled, so the status is already CANCELLED when the executor is
        // told.
        handleInterrupt(new InterruptedException());
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }
}
