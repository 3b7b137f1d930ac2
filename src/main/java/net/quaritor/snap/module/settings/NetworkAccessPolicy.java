package net.quaritor.snap.module.settings;

import net.quaritor.snap.model.ConnectionStatus;

/** Whether the app may use the network now, for all tenants or for one (NetworkSettingHelper). */
public interface NetworkAccessPolicy {

    /** True when the current network has been validated as reaching the internet. */
    boolean hasValidatedNetwork();

    /** Whether the tenant's settings allow a call over the current network, and if not why. */
    ConnectionStatus checkNetworkAccess(String deviceId);
}
