package net.quaritor.snap.module.newtaskmanager.legacy.tasks.replications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import net.quaritor.snap.module.datasyncengine.syncexecutors.DataSourcePullMetaExecutor;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest;

/**
 * Runs the DataSourcePullMetaExecutor handed in under Keys.executor, which asks which data-source documents changed (pullAppResources); the executor reports
 * through its own callback. A stopped request ends the executor with an InterruptedException.
 */
public class CustomPullReplicationDataSourceMetaWorkRequest extends LegacyBaseWorkRequest {
    private DataSourcePullMetaExecutor executor;

    public CustomPullReplicationDataSourceMetaWorkRequest(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @NonNull
    @Override
    public Result doWork() {
        executor = (DataSourcePullMetaExecutor) getInputValue(Keys.Companion.getExecutor());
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
