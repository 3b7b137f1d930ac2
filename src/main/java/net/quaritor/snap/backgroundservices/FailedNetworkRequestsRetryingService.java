package net.quaritor.snap.backgroundservices;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.inject.Inject;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.settings.NetworkSettingHelper;

/**
 * The periodic job (WorkManagerHelper.enqueueFailedNetworkRequestsRetry, while a network is
 * connected) that sends again the web apps' requests stored after they failed offline.
 */
public class FailedNetworkRequestsRetryingService extends Worker {

    @Inject
    private NetworkSettingHelper networkSettingHelper;

    public FailedNetworkRequestsRetryingService(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
        // Built by WorkManager, not by the injector, so the fields are injected here.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    @NonNull
    @Override
    public Result doWork() {
        networkSettingHelper.sendStoredRequests(null);
        return Result.success();
    }
}
