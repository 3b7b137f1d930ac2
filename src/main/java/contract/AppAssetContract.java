package contract;

import java.util.List;

import app.replication2.ReplicationFilter;
import records.AppAssetRecord;

/** Reads the asset records of an app (named by the filter) by their ids. */
public interface AppAssetContract {
    List<AppAssetRecord> queryAssets(ReplicationFilter filter, List<String> assetIds);
}
