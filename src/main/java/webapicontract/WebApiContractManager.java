package webapicontract;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.snap.module.appsyncmanager.appsinfoupdater.AppsInfoUpdaterExecutor;
import net.quaritor.snap.module.appsyncmanager.appsinfoupdater.DebouncedUpdateAction;

/** The web API calls a tenant's server is sent through: the report of the tenant's installed apps. */
public class WebApiContractManager {

    private final Provider<AppsInfoUpdaterExecutor> appsInfoUpdaterExecutorProvider;

    @Inject
    public WebApiContractManager(Provider<AppsInfoUpdaterExecutor> appsInfoUpdaterExecutorProvider) {
        this.appsInfoUpdaterExecutorProvider = appsInfoUpdaterExecutorProvider;
    }

    /** A new action each time, since an executor keeps the device id of its call. */
    public DebouncedUpdateAction getAppsInfoUpdateAction(String deviceId) {
        return appsInfoUpdaterExecutorProvider.get();
    }
}
