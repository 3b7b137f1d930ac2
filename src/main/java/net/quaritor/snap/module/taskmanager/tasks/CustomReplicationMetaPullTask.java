/*
 * Runs a ReplicationPullMetaExecutor as a background task after checking the interruption checker.
 * An InterruptedException during the check or the execute call is logged and passed to the
 * executor's onError. Cancelling the task reports to onError as well, so the executor hears of the
 * stop by either route.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import net.quaritor.snap.module.datasyncengine.syncexecutors.ReplicationPullMetaExecutor;
import net.quaritor.snap.module.taskmanager.InterruptionChecker;
import net.quaritor.snap.utils.Logger;

public class CustomReplicationMetaPullTask extends BackgroundTask {

    private final ReplicationPullMetaExecutor replicationMetaExecutor;
    private final InterruptionChecker taskUtils;

    public CustomReplicationMetaPullTask(ReplicationPullMetaExecutor customReplicationPullMetaExecutor, final InterruptionChecker interruptionChecker) {
        this.replicationMetaExecutor = customReplicationPullMetaExecutor;
        this.taskUtils = interruptionChecker;
    }

    @Override
    protected Object doInBackground() {
        try {
            taskUtils.checkNotInterrupted();
            replicationMetaExecutor.execute();
        } catch (InterruptedException e) {
            Logger.logError("[CustomPullReplicationMetaTask][doInBackground] task cancelled :" + e);
            handleInterrupt(e);
        }
        return null;
    }

    /**
     * Single place where stops are reported to the executor; both the catch block and onCancelled
     * pass an InterruptedException.
     */
    public void handleInterrupt(Exception exception) {
        replicationMetaExecutor.onError(exception);
    }

    @Override
    protected void onCancelled() {
        Logger.logError("[CustomPullReplicationMetaTask][onCancelled] onCancelled");
        super.onCancelled();
        // cancel supplies no exception, so a new InterruptedException is created to give onError
        // something to receive.
        handleInterrupt(new InterruptedException());
    }

    @Override
    protected void onPostExecute(Object result) {
        // Adds nothing to the base method, which sets the status to COMPLETED.
        super.onPostExecute(result);
    }
}
