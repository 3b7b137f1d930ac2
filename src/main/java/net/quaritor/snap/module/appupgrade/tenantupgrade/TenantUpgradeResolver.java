package net.quaritor.snap.module.appupgrade.tenantupgrade;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import preferences.AppSharedPreferences;

/**
 * Tells whether an enrolled tenant must be upgraded: its server offers a higher agent API version
 * (saved from each token by ServerConnectionStore) than the one the tenant's data was last
 * brought to. A required upgrade runs in TenantUpgradeActivity, which it is handed to under
 * "TENANT_UPGRADE_DETAILS".
 */
@Singleton
public class TenantUpgradeResolver {
    public static final String EXTRA_TENANT_UPGRADE_DETAILS = "TENANT_UPGRADE_DETAILS";

    private final Context context;
    private final AppSharedPreferences appSharedPreferences;

    @Inject
    public TenantUpgradeResolver(Context context, AppSharedPreferences appSharedPreferences) {
        this.context = context;
        this.appSharedPreferences = appSharedPreferences;
    }

    /** The upgrade state of one tenant. */
    public TenantUpgradeDetail getTenantUpgradeDetail(String deviceId) {
        int existing = appSharedPreferences.getAgentApiVersion(deviceId);
        int server = appSharedPreferences.getHighestApiVersion(deviceId);
        return new TenantUpgradeDetail(server > existing, deviceId, existing, server);
    }

    public TenantUpgradeDetail getUpgradeDetail(String deviceId) {
        return getTenantUpgradeDetail(deviceId);
    }

    public TenantUpgradeDetail resolveForDevice(String deviceId) {
        return getTenantUpgradeDetail(deviceId);
    }

    /** The first enrolled tenant that needs an upgrade, or a detail that requires none. */
    public TenantUpgradeDetail resolveTenantUpgrade() {
        for (String deviceId : appSharedPreferences.getDeviceIds()) {
            TenantUpgradeDetail detail = getTenantUpgradeDetail(deviceId);
            if (detail.isTenantUpgradeRequired()) {
                return detail;
            }
        }
        return new TenantUpgradeDetail(false, "", 0, 0);
    }

    public TenantUpgradeDetail resolve() {
        return resolveTenantUpgrade();
    }

    public TenantUpgradeDetail resolveTenantUpgradeDetail() {
        return resolveTenantUpgrade();
    }

    /** The detail a screen was started with, or else the one the stored tenants give. */
    public TenantUpgradeDetail resolveTenantUpgrade(Intent intent) {
        TenantUpgradeDetail detail = intent == null ? null : intent.getParcelableExtra(EXTRA_TENANT_UPGRADE_DETAILS);
        return detail != null ? detail : resolveTenantUpgrade();
    }

    public TenantUpgradeDetail resolveFromIntent(Intent intent) {
        return resolveTenantUpgrade(intent);
    }

    /** Starts the upgrade of the tenant in TenantUpgradeActivity. */
    public void handleTenantUpgrade(TenantUpgradeDetail detail) {
        Intent intent = new Intent(context, TenantUpgradeActivity.class);
        intent.putExtra(EXTRA_TENANT_UPGRADE_DETAILS, detail);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void applyUpgrade(TenantUpgradeDetail detail) {
        handleTenantUpgrade(detail);
    }

    public void handleUpgrade(TenantUpgradeDetail detail) {
        handleTenantUpgrade(detail);
    }

    public boolean isTenantUpgrading(String deviceId) {
        return appSharedPreferences.isTenantUpgradeInProgress(deviceId);
    }
}
