package app.records;

/** The store of a tenant's (device's) asset records; AppAssetStore is what it does. */
public interface AssetStore {
}
