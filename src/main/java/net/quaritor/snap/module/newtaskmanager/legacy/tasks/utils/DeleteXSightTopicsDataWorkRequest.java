/*
 * Removes one tenant's stored topics in the background. The tenant id comes from the request's
 * input, the database comes from the service locator, and every failure on the way is logged, so
 * the request still ends through the base class's doWork.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import net.quaritor.snap.database.RoomDatabaseProvider;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest;
import net.quaritor.snap.utils.Logger;

/**
 * Deletes the XSight topics stored for the tenant handed in under Keys.tenantId (scheduled by
 * MultiTenantUtils when a tenant is removed). A failure is only logged.
 */
public class DeleteXSightTopicsDataWorkRequest extends LegacyBaseWorkRequest {

    public DeleteXSightTopicsDataWorkRequest(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // The value is cast to Integer and unboxed. A missing or non-Integer value throws, and
            // the catch below handles it.
            int tenantId = (Integer) getInputValue(Keys.Companion.getTenantId());
            RoomDatabaseProvider roomDatabaseProvider =
                    (RoomDatabaseProvider) ServiceLocator.getService(RoomDatabaseProvider.class);
            roomDatabaseProvider.getGlobalDatabase().topicDao().deleteByTenant(tenantId);
        } catch (Exception ex) {
            Logger.logException("[DeleteXSightTopicsDataWorkRequest][doWork]", ex);
        }
        return super.doWork();
    }
}
