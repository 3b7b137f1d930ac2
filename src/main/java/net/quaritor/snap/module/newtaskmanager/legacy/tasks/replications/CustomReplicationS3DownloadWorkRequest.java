package net.quaritor.snap.module.newtaskmanager.legacy.tasks.replications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import net.quaritor.snap.module.datasyncengine.s3executors.CustomReplicationS3DownloadExecutor;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest;

/**
 * Runs the CustomReplicationS3DownloadExecutor handed in under Keys.executor, which downloads one asset of a record check-out from its presigned URL; the executor reports
 * through its own callback. A stopped request ends the executor with an InterruptedException.
 */
public class CustomReplicationS3DownloadWorkRequest extends LegacyBaseWorkRequest {
    private CustomReplicationS3DownloadExecutor executor;

    public CustomReplicationS3DownloadWorkRequest(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @NonNull
    @Override
    public Result doWork() {
        executor = (CustomReplicationS3DownloadExecutor) getInputValue(Keys.Companion.getExecutor());
        executor.execute();
        return super.doWork();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        if (executor != null) {
            executor.onError(new InterruptedException());
        }
    }
}
