package contract;

import android.content.Intent;

import java.util.List;

import app.migration.MigrationConfig;
import appmodel.AppData;
import appmodel.AppDetailInfo;
import appmodel.NativeDependency;
import exceptions.DatabaseException;
import font.FontDetails;
import net.quaritor.snap.model.db.AppConfig;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps.SplashCallback;

/**
 * What an installed web app's package says about it (its contract): details, theme, splash,
 * fonts, data sets, sync and migration settings. AppConfigHandler reads them from the package's
 * config file; ContractManager hands it out. The default methods are the other names callers use
 * for the same values.
 */
public interface AppConfigProvider {

    AppDetailInfo loadAppConfig(String deviceId, int appId, String environmentId) throws DatabaseException;

    AppDetailInfo getAppDetailInfo(String deviceId, int appId, String environmentId);

    AppConfigInfo getAppConfigInfo(String deviceId, int appId, String environmentId);

    String getAppVersion(String deviceId, int appId, String environmentId);

    List<String> getAppFiles(String deviceId, int appId, String environmentId);

    AppData getAppData(String id, String deviceId, int appId, String environmentId);

    MigrationConfig getMigrationModel(String deviceId, int appId, String environmentId);

    List<NativeDependency> getNativeDependencies(String deviceId, int appId, String environmentId);

    List<FontDetails> getFontDetailsList(String deviceId, int appId, String environmentId);

    boolean hasFontDetails(String deviceId, int appId, String environmentId);

    String getFontPath(String deviceId, int appId, String environmentId);

    String getFontFilePath(String deviceId, int appId, String environmentId);

    String getGoogleMapApiKey(String deviceId, int appId, String environmentId);

    boolean isShortcut(String deviceId, int appId, String environmentId);

    boolean isDeleteAfterSync(String deviceId, int appId, String environmentId);

    boolean isTwoWaySync(String deviceId, int appId, String environmentId);

    boolean syncDataOnDelete(String deviceId, int appId, String environmentId);

    boolean isSyncDataOnUpdate(String deviceId, int appId, String environmentId);

    /** Stores the package's details as the tenant's app record after an install or update. */
    void applySettings(String deviceId, int appId, String environmentId, String appName);

    void pullAssets(String deviceId, int appId, String environmentId);

    /** The file URL of the installed app's start page. */
    String getLaunchUrl(String deviceId, int appId, String environmentId);

    void clearAppCache(String deviceId, int appId, String environmentId);

    void loadSplash(String deviceId, int appId, String environmentId, SplashCallback splashCallback);

    void loadSplashAssets(String deviceId, int appId, String environmentId, AppRenderListener appRenderListener);

    void loadAppAssets(String deviceId, int appId, String environmentId, AppRenderListener appRenderListener);

    void applyAppTheme(String deviceId, int appId, String environmentId, AppRenderListener appRenderListener);

    void applyThemeToIntents(String deviceId, int appId, String environmentId, AppRenderListener appRenderListener, Intent appIntent);

    void updateStatusBarTheme(String deviceId, int appId, String environmentId, AppRenderListener appRenderListener);

    /** What a home-screen shortcut needs: the app's id, name and icon file, or null when not installed. */
    default AppConfig getAppConfig(String deviceId, int appId, String environmentId) {
        AppDetailInfo appDetailInfo = getAppDetailInfo(deviceId, appId, environmentId);
        return appDetailInfo == null ? null
                : new AppConfig(appDetailInfo.getAppId(), appDetailInfo.getAppName(), appDetailInfo.getIcon(), "");
    }

    /** Whether the package asks for the app to be restarted after its data is replicated. */
    default boolean isRestartRequested(String deviceId, int appId, String environmentId) {
        AppDetailInfo appDetailInfo = getAppDetailInfo(deviceId, appId, environmentId);
        return appDetailInfo != null && appDetailInfo.getRestartRequired();
    }

    /** Whether the package asks for its data to be replicated before other apps'. */
    default boolean isPriorityReplication(String deviceId, int appId, String environmentId) {
        AppDetailInfo appDetailInfo = getAppDetailInfo(deviceId, appId, environmentId);
        return appDetailInfo != null && appDetailInfo.getSyncSettings() != null
                && appDetailInfo.getSyncSettings().isPriorityReplication();
    }

    /** When the installed version was stored; appended to asset URLs so a new version is not cached. */
    default String getLaunchTimestamp(String deviceId, int appId, String environmentId) {
        AppConfigInfo appConfigInfo = getAppConfigInfo(deviceId, appId, environmentId);
        return appConfigInfo == null || appConfigInfo.getUpdatedOn() == null ? "" : appConfigInfo.getUpdatedOn();
    }

    /** Gives the screen the app's splash image and icon. */
    default void loadSplashBackground(String deviceId, int appId, String environmentId, AppRenderListener appRenderListener) {
        loadSplashAssets(deviceId, appId, environmentId, appRenderListener);
    }

    /** Puts the app's theme on the intent that opens its screen. */
    default void prepare(String deviceId, int appId, String environmentId, AppRenderListener appRenderListener, Intent appIntent) {
        applyThemeToIntents(deviceId, appId, environmentId, appRenderListener, appIntent);
    }

    default AppDetailInfo getAppDetail(String deviceId, int appId, String environmentId) {
        return getAppDetailInfo(deviceId, appId, environmentId);
    }

    default String getAppLastVersion(String deviceId, int appId, String environmentId) {
        return getAppVersion(deviceId, appId, environmentId);
    }

    /** The app's guid, or null when the tenant has no such app. */
    default String getGuid(String deviceId, int appId, String environmentId) {
        AppConfigInfo appConfigInfo = getAppConfigInfo(deviceId, appId, environmentId);
        return appConfigInfo == null ? null : appConfigInfo.getAppGuid();
    }

    default MigrationConfig getMigrationConfig(String deviceId, int appId, String environmentId) {
        return getMigrationModel(deviceId, appId, environmentId);
    }

    default List<FontDetails> getFontDetails(String deviceId, int appId, String environmentId) {
        return getFontDetailsList(deviceId, appId, environmentId);
    }

    default String getMapsApiKey(String deviceId, int appId, String environmentId) {
        return getGoogleMapApiKey(deviceId, appId, environmentId);
    }

    default void updateContract(String deviceId, int appId, String environmentId, String appName) {
        applySettings(deviceId, appId, environmentId, appName);
    }

    default void applyThemeToIntent(String deviceId, int appId, String environmentId, AppRenderListener appRenderListener, Intent appIntent) {
        applyThemeToIntents(deviceId, appId, environmentId, appRenderListener, appIntent);
    }

    /** An app's contract keeps no queued native-to-JS messages, so a newly loaded app has none to drop. */
    default void clearMessageQueue(String deviceId, int appId, String environmentId) {
    }
}
