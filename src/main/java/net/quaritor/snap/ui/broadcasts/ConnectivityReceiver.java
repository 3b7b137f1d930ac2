/*
 * Reacts to connectivity broadcasts by injecting its dependencies and checking the stored device's
 * agent and connection status. If the connection is allowed, it restarts pending replications for
 * all tenants. If not, it cancels replications and workflow task groups.
 */
package net.quaritor.snap.ui.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.utils.Logger;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Inject
    ReplicationManager replicationManager;

    @Inject
    DeviceIdStore appConfig;

    @Inject
    GlobalSettingsManager globalSettingsManager;

    @Inject
    WorkFlowSyncHandler workFlowSyncHandlerV1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("[ConnectivityReceiver][onReceive] begins");
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        // With no service locator nothing is injected and the broadcast is ignored.
        if (serviceLocator != null) {
            serviceLocator.getInjector().injectMembers(this);
            // Only replicationManager is null-checked; the other injected fields are used directly
            // after injection.
            if (replicationManager != null && globalSettingsManager.isAgentEnabled(appConfig.getStoredDeviceId())) {
                if (globalSettingsManager.getConnectionStatus(appConfig.getStoredDeviceId()).isConnectionAllowed()) {
                    Logger.logDebug("[ConnectivityReceiver][onReceive] starting pending replications");
                    replicationManager.initiatePendingReplicationsForAllTenants();
                } else {
                    Logger.logDebug("[ConnectivityReceiver][onReceive] agent gets disconnected, cancel all replications");
                    // Replications are cancelled only for the single stored device id, while task
                    // groups are cancelled across every stored id below.
                    replicationManager.cancelReplications(appConfig.getStoredDeviceId());
                    for (String deviceId : appConfig.getStoredDeviceIds()) {
                        // Task groups are cancelled only for ids whose stored flag is true.
                        if (appConfig.getDeviceIdFlag(deviceId))
                            workFlowSyncHandlerV1.cancelTaskGroups(deviceId);
                    }
                }
            }
        }
    }
}
