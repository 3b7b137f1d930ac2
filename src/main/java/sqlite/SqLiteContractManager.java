package sqlite;

import com.google.inject.Inject;

import app.records.AppAssetDataStore;
import app.records.AppDataStore;
import app.records.AppStore;
import app.records.AssetStore;
import app.records.RecordContract;
import app.records.RecordDeleteHelper;

/**
 * Hands out the stores of a tenant's (device's) app data: its app records, its asset records and
 * the deletion of records. Several names that callers use for one store lead to the same one.
 */
public class SqLiteContractManager {
    private final AppDataStore appStore;
    private final AppAssetDataStore assetStore;
    private final RecordDeleteHelper recordContract;

    @Inject
    public SqLiteContractManager(AppDataStore appStore, AppAssetDataStore assetStore, RecordDeleteHelper recordContract) {
        this.appStore = appStore;
        this.assetStore = assetStore;
        this.recordContract = recordContract;
    }

    public AppStore getAppStore(String deviceId) {
        return appStore;
    }

    public AppStore getDeviceDatabase(String deviceId) {
        return appStore;
    }

    public AssetStore getAssetStore(String deviceId) {
        return assetStore;
    }

    public RecordContract getRecordContract(String deviceId) {
        return recordContract;
    }

    public RecordContract getContract(String deviceId) {
        return recordContract;
    }

    public RecordContract getWorkFlowSyncDao(String deviceId) {
        return recordContract;
    }
}
