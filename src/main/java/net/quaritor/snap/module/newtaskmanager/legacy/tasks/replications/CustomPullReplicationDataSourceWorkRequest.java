package net.quaritor.snap.module.newtaskmanager.legacy.tasks.replications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import net.quaritor.snap.module.datasyncengine.syncexecutors.DataSourcePullExecutor;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest;

/**
 * Runs the DataSourcePullExecutor handed in under Keys.executor, which pulls the listed data-source documents (pullDatasourceDocJson); the executor reports
 * through its own callback. A stopped request ends the executor with an InterruptedException.
 */
public class CustomPullReplicationDataSourceWorkRequest extends LegacyBaseWorkRequest {
    private DataSourcePullExecutor executor;

    public CustomPullReplicationDataSourceWorkRequest(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @NonNull
    @Override
    public Result doWork() {
        executor = (DataSourcePullExecutor) getInputValue(Keys.Companion.getExecutor());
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
