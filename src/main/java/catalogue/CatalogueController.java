package catalogue;

import java.util.List;

import net.quaritor.snap.model.AppSummary;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.settings.GlobalSettingsManager;

/**
 * A tenant's catalogue: syncing its apps with the server, the app in use, and the commands
 * (pause, delete, group change) the server sends for an app. CatalogueControllerImpl is the
 * implementation (bound in AppGuiceModule).
 */
public interface CatalogueController {

    void startCatalogSync(String deviceId);

    void stopSync(String deviceId);

    void resetSync(String deviceId);

    boolean hasPendingSync(String deviceId);

    boolean isSyncInProgress(String deviceId);

    boolean isSyncCompleted(String deviceId);

    boolean isAppSyncing(int appId, String environmentId, String deviceId);

    int getCurrentAppId(String deviceId);

    void setCurrentAppId(int appId, String deviceId);

    List<AppConfigInfo> getAppConfigInfoList(String deviceId);

    void startDataSourceSync(GlobalSettingsManager globalSettingsManager, String deviceId);

    void startPriorityAppSync(String deviceId, int appId, String environmentId, boolean isLockDownApp);

    void syncAllApps(String deviceId);

    void syncApp(String deviceId, int appId, String environmentId);

    /** Handles a command state the server sent for an app. */
    void onAppCommandState(AppSummary appCommandState);

    void applyAppCommandState(AppSummary appCommandState);

    /** True when the tenant's last sync could not fetch the catalogue or run an app's command. */
    boolean isSyncFailed(String deviceId);

    void clearSyncError(String deviceId);

    default void restartSync(String deviceId) {
        resetSync(deviceId);
        startCatalogSync(deviceId);
    }
}
