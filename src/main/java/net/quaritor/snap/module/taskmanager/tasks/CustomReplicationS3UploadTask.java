/*
 * Runs an S3UploadExecutor as a background task once the interruption checker has passed. If the
 * check or execute throws InterruptedException, it is logged and given to the executor's onError.
 * A cancel gives onError a newly created InterruptedException, so the upload executor sees both
 * kinds of stop through that one method.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import net.quaritor.snap.module.datasyncengine.s3executors.S3UploadExecutor;
import net.quaritor.snap.module.taskmanager.InterruptionChecker;
import net.quaritor.snap.utils.Logger;

public class CustomReplicationS3UploadTask extends BackgroundTask {

    private final S3UploadExecutor s3UploadExecutor;
    private final InterruptionChecker taskUtils;

    public CustomReplicationS3UploadTask(S3UploadExecutor customReplicationS3UploadExecutor, final InterruptionChecker interruptionChecker) {
        this.s3UploadExecutor = customReplicationS3UploadExecutor;
        this.taskUtils = interruptionChecker;
    }

    @Override
    protected Object doInBackground() {
        try {
            taskUtils.checkNotInterrupted();
            s3UploadExecutor.execute();
        } catch (InterruptedException e) {
            Logger.logError("[CustomReplicationS3UploadTask][doInBackground] task cancelled :" + e);
            handleInterrupt(e);
        }
        return null;
    }

    /**
     * Forwards stops to the upload executor's onError; both the catch block and onCancelled call
     * it.
     */
    public void handleInterrupt(Exception exception) {
        s3UploadExecutor.onError(exception);
    }

    @Override
    protected void onCancelled() {
        Logger.logError("[CustomReplicationS3UploadTask][onCancelled] onCancelled");
        super.onCancelled();
        // Called after the base onCancelled, passing a new InterruptedException since cancel
        // supplies none.
        handleInterrupt(new InterruptedException());
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }
}
