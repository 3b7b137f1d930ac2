package catalogue;

import java.util.List;

import net.quaritor.snap.model.AppSummary;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.settings.GlobalSettingsManager;

/**
 * A tenant's catalogue: syncing its apps with the server, the app in use, and the commands
 * (pause, delete, group change) the server sends for an app. CatalogueControllerImpl is the
 * implementation (bound in AppGuiceModule); the default methods are the other names callers use for the same operations.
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

    default void startSync(String deviceId) {
        startCatalogSync(deviceId);
    }

    default void restartSync(String deviceId) {
        resetSync(deviceId);
        startCatalogSync(deviceId);
    }

    default void cancelSync(String deviceId) {
        stopSync(deviceId);
    }

    default void clearSyncState(String deviceId) {
        resetSync(deviceId);
    }

    default void resetSyncState(String deviceId) {
        resetSync(deviceId);
    }

    default boolean isAppSyncInProgress(String deviceId) {
        return isSyncInProgress(deviceId);
    }

    default boolean isSyncFinished(String deviceId) {
        return isSyncCompleted(deviceId);
    }

    default List<AppConfigInfo> getAppConfigs(String deviceId) {
        return getAppConfigInfoList(deviceId);
    }

    default void fetchApp(String deviceId, int appId, String environmentId, boolean isLockDownApp) {
        startPriorityAppSync(deviceId, appId, environmentId, isLockDownApp);
    }

    default void syncSingleApp(String deviceId, int appId, String environmentId, boolean isLockDownApp) {
        startPriorityAppSync(deviceId, appId, environmentId, isLockDownApp);
    }

    default void continueAppUpdate(String deviceId, int appId, String environmentId) {
        syncApp(deviceId, appId, environmentId);
    }

    default void handleAppStateChange(AppSummary appCommandState) {
        onAppCommandState(appCommandState);
    }

    default void executeCommand(AppSummary appCommandState) {
        onAppCommandState(appCommandState);
    }

    default void executeAppCommand(AppSummary appCommandState) {
        onAppCommandState(appCommandState);
    }

    default void processAppCommand(AppSummary appCommandState) {
        onAppCommandState(appCommandState);
    }

    default void queueAppCommand(AppSummary appCommandState) {
        onAppCommandState(appCommandState);
    }
}
