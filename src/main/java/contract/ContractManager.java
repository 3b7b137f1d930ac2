package contract;

import com.google.inject.Inject;

import appmodel.AppDetailInfo;

/**
 * Hands out the contract of an installed web app: its AppConfigProvider (AppConfigHandler, which
 * reads the app's package), and the contract version the app was built for, which picks the JS
 * API the app view injects (JsHelper), and the reader of the list views it defines. The getters are the names callers use for the same provider.
 */
public class ContractManager {

    private final AppConfigProvider appConfigProvider;
    @SuppressWarnings("rawtypes")
    private final ContractProvider listViewProvider;

    @Inject
    public ContractManager(AppConfigProvider appConfigProvider, @SuppressWarnings("rawtypes") ContractProvider listViewProvider) {
        this.appConfigProvider = appConfigProvider;
        this.listViewProvider = listViewProvider;
    }

    public AppConfigProvider getContract(String deviceId, int appId, String environmentId) {
        return appConfigProvider;
    }

    public AppConfigProvider getAppContract(String deviceId, int appId, String environmentId) {
        return appConfigProvider;
    }

    public AppConfigProvider getAppConfigProvider(String deviceId, int appId, String environmentId) {
        return appConfigProvider;
    }

    public AppConfigProvider getProvider(String deviceId, int appId, String environmentId) {
        return appConfigProvider;
    }

    public AppConfigProvider getContractHandler(String deviceId, int appId, String environmentId) {
        return appConfigProvider;
    }

    public AppConfigProvider getContractStore(String deviceId, int appId, String environmentId) {
        return appConfigProvider;
    }

    public AppConfigProvider getAppRenderListener(String deviceId, int appId, String environmentId) {
        return appConfigProvider;
    }

    /** The reader of the list views the app's package defines. */
    @SuppressWarnings("rawtypes")
    public ContractProvider getListViewProvider(String deviceId, int appId, String environmentId) {
        return listViewProvider;
    }

    @SuppressWarnings("rawtypes")
    public ContractProvider getContractProvider(String deviceId, int appId, String environmentId) {
        return listViewProvider;
    }

    /** The package's contract version, or 0 when the app is not installed. */
    public int getContractVersion(String deviceId, int appId, String environmentId) {
        AppDetailInfo appDetailInfo = appConfigProvider.getAppDetailInfo(deviceId, appId, environmentId);
        return appDetailInfo == null ? 0 : appDetailInfo.getPackageVersion();
    }

    public int getAppPackageVersion(String deviceId, int appId, String environmentId) {
        return getContractVersion(deviceId, appId, environmentId);
    }

    /** Forgets what was read from a deleted app's package. */
    public void deleteContracts(String deviceId, int appId, String environmentId) {
        appConfigProvider.clearAppCache(deviceId, appId, environmentId);
    }
}
