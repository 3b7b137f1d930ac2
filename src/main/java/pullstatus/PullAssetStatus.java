package pullstatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The asset records that a pull batch brought down, in arrival order, with the local path each one
 * is downloaded to.
 */
public class PullAssetStatus {
    private final List<String> assetIds = new ArrayList<>();
    private final Map<String, String> assetPaths = new HashMap<>();

    public void addRecordId(String recordId) {
        assetIds.add(recordId);
    }

    public void putLocalPath(String recordId, String localPath) {
        assetPaths.put(recordId, localPath);
    }

    public List<String> getAssetIds() {
        return assetIds;
    }

    public Map<String, String> getAssetPaths() {
        return assetPaths;
    }

    public void clear() {
        assetIds.clear();
        assetPaths.clear();
    }
}
