package net.quaritor.snap.utils;

import android.content.Context;

import com.google.inject.ImplementedBy;

/**
 * The background jobs screens and services start (WorkManager requests), as they hold them;
 * WorkManagerHelper does the work. The default methods are the other names callers use for the
 * same jobs.
 */
@ImplementedBy(WorkManagerHelper.class)
public interface WorkScheduler {

    void enqueueDebugReport(Context context);

    /** Deletes (or unenrolls) a tenant's user in the background. */
    void enqueueDeleteDeviceUser(Context context, String deviceId, String tenantName, String deviceName, String action,
                                 boolean showDeleteDeviceProgress, boolean deleteUnenrollTenantWhenOffline);

    void enqueueFailedNetworkRequestsRetry(Context context);

    void enqueueCentralLogging(Context context, String requestMessage, String requestSource);

    /** Sends the logs again later, once a network is there. */
    void enqueueLogsUpload(Context context);

    void enqueueIxlaVexSchema(Context context);

    default void enqueueWork(Context context, String deviceId, String tenantName, String deviceName, String action,
                             boolean showDeleteDeviceProgress, boolean deleteUnenrollTenantWhenOffline) {
        enqueueDeleteDeviceUser(context, deviceId, tenantName, deviceName, action, showDeleteDeviceProgress, deleteUnenrollTenantWhenOffline);
    }

    default void scheduleRequest(Context context, String deviceId, String tenantName, String deviceName, String action,
                                 boolean showDeleteDeviceProgress, boolean deleteUnenrollTenantWhenOffline) {
        enqueueDeleteDeviceUser(context, deviceId, tenantName, deviceName, action, showDeleteDeviceProgress, deleteUnenrollTenantWhenOffline);
    }

    default void scheduleTenantUnenroll(Context context, String deviceId, String tenantName, String deviceName, String action,
                                        boolean showDeleteDeviceProgress, boolean deleteUnenrollTenantWhenOffline) {
        enqueueDeleteDeviceUser(context, deviceId, tenantName, deviceName, action, showDeleteDeviceProgress, deleteUnenrollTenantWhenOffline);
    }

    /** Advertises the lockdown schema to the device agent (the IxlaVex schema job). */
    default void scheduleAdvertiseLockdownSchema(Context context) {
        enqueueIxlaVexSchema(context);
    }
}
