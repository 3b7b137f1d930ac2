/*
 * Runs a CustomReplicationS3DownloadExecutor as a background task after the interruption checker
 * passes. An InterruptedException raised by the check or by execute is logged and passed to the
 * executor's onError. A cancel of the task does the same with a newly created
 * InterruptedException, so the download executor handles both kinds of stop through its error
 * path.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import net.quaritor.snap.module.datasyncengine.s3executors.CustomReplicationS3DownloadExecutor;
import net.quaritor.snap.module.taskmanager.InterruptionChecker;
import net.quaritor.snap.utils.Logger;

public class CustomReplicationS3DownloadTask extends BackgroundTask {

    private final CustomReplicationS3DownloadExecutor s3DownloadExecutor;
    private final InterruptionChecker taskUtils;

    public CustomReplicationS3DownloadTask(CustomReplicationS3DownloadExecutor customReplicationS3DownloadExecutor, final InterruptionChecker interruptionChecker) {
        this.s3DownloadExecutor = customReplicationS3DownloadExecutor;
        this.taskUtils = interruptionChecker;

    }

    @Override
    protected Object doInBackground() {
        try {
            taskUtils.checkNotInterrupted();
            s3DownloadExecutor.execute();
        } catch (InterruptedException e) {
            Logger.logError("[CustomReplicationS3DownloadTask][doInBackground] task cancelled :" + e);
            handleInterrupt(e);
        }
        return null;
    }

    /**
     * Shared route for telling the download executor about a stop; it is used by both the catch
     * and onCancelled.
     */
    public void handleInterrupt(Exception exception) {
        s3DownloadExecutor.onError(exception);
    }

    @Override
    protected void onCancelled() {
        Logger.logError("[CustomReplicationS3DownloadTask][onCancelled] onCancelled");
        super.onCancelled();
        // The base onCancelled runs first; the executor then gets a new InterruptedException
        // because cancel carries none.
        handleInterrupt(new InterruptedException());
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

}
