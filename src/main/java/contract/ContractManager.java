package contract;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import appmodel.AppDetailInfo;
import net.quaritor.snap.module.workflow.inbox.ApprovalsCallBack;
import net.quaritor.snap.module.workflow.inbox.ItemsCallBack;

/**
 * Hands out the contract of an installed web app: its AppConfigProvider (AppConfigHandler, which
 * reads the app's package), and the contract version the app was built for, which picks the JS
 * API the app view injects (JsHelper), and the reader of the list views it defines. The getters are the names callers use for the same provider.
 * Apps from contract version 11 on list workflow items and approvals page by page over the v2 POST
 * endpoints (WorkFlowItemsPostRequest, PostApprovalsRequester); older ones use the GET endpoints.
 */
public class ContractManager {

    private static final int PAGED_WORKFLOW_CONTRACT_VERSION = 11;

    // A provider: AppConfigHandler needs UiHelper, which needs this class.
    private final Provider<AppConfigProvider> appConfigProvider;
    @SuppressWarnings("rawtypes")
    private final ContractProvider listViewProvider;
    private final Provider<ItemsCallBack> itemsRequest;
    private final Provider<ItemsCallBack> itemsPostRequest;
    private final Provider<ApprovalsCallBack> approvalsRequester;
    private final Provider<ApprovalsCallBack> postApprovalsRequester;

    @Inject
    public ContractManager(Provider<AppConfigProvider> appConfigProvider, @SuppressWarnings("rawtypes") ContractProvider listViewProvider,
                           @Named("WorkFlowItemsRequest") Provider<ItemsCallBack> itemsRequest,
                           @Named("WorkFlowItemsPostRequest") Provider<ItemsCallBack> itemsPostRequest,
                           @Named("ApprovalsRequester") Provider<ApprovalsCallBack> approvalsRequester,
                           @Named("PostApprovalsRequester") Provider<ApprovalsCallBack> postApprovalsRequester) {
        this.appConfigProvider = appConfigProvider;
        this.listViewProvider = listViewProvider;
        this.itemsRequest = itemsRequest;
        this.itemsPostRequest = itemsPostRequest;
        this.approvalsRequester = approvalsRequester;
        this.postApprovalsRequester = postApprovalsRequester;
    }

    public AppConfigProvider getContract(String deviceId, int appId, String environmentId) {
        return appConfigProvider.get();
    }

    public AppConfigProvider getAppContract(String deviceId, int appId, String environmentId) {
        return appConfigProvider.get();
    }

    public AppConfigProvider getAppConfigProvider(String deviceId, int appId, String environmentId) {
        return appConfigProvider.get();
    }

    public AppConfigProvider getProvider(String deviceId, int appId, String environmentId) {
        return appConfigProvider.get();
    }

    public AppConfigProvider getContractHandler(String deviceId, int appId, String environmentId) {
        return appConfigProvider.get();
    }

    public AppConfigProvider getContractStore(String deviceId, int appId, String environmentId) {
        return appConfigProvider.get();
    }

    public AppConfigProvider getAppRenderListener(String deviceId, int appId, String environmentId) {
        return appConfigProvider.get();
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
        AppDetailInfo appDetailInfo = appConfigProvider.get().getAppDetailInfo(deviceId, appId, environmentId);
        return appDetailInfo == null ? 0 : appDetailInfo.getPackageVersion();
    }

    public int getAppPackageVersion(String deviceId, int appId, String environmentId) {
        return getContractVersion(deviceId, appId, environmentId);
    }

    /** The loader of the app's workflow items, a new one per call since it holds one request's state. */
    public ItemsCallBack getItemsCallBack(String deviceId, int appId, String environmentId) {
        return getContractVersion(deviceId, appId, environmentId) < PAGED_WORKFLOW_CONTRACT_VERSION
                ? itemsRequest.get() : itemsPostRequest.get();
    }

    /** The loader of the app's approvals, a new one per call since it holds one request's callback. */
    public ApprovalsCallBack getRequestsLoader(String deviceId, int appId, String environmentId) {
        return getContractVersion(deviceId, appId, environmentId) < PAGED_WORKFLOW_CONTRACT_VERSION
                ? approvalsRequester.get() : postApprovalsRequester.get();
    }

    /** Forgets what was read from a deleted app's package. */
    public void deleteContracts(String deviceId, int appId, String environmentId) {
        appConfigProvider.get().clearAppCache(deviceId, appId, environmentId);
    }
}
