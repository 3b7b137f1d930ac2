/*
 * Request body for a metadata pull: a list of per-app entries plus a batch size, written by Gson
 * under "apps" and "batchSize".
 */
package app.replication;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PullDataSourceMetaRequest {
    @SerializedName("apps")
    private List<PullDataSourceMetaRequestApp> apps;
    @SerializedName("batchSize")
    private int batchSize = 100;

    public int getBatchSize() {
        return batchSize;
    }

    public List<PullDataSourceMetaRequestApp> getApps() {
        return apps;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void setApps(List<PullDataSourceMetaRequestApp> apps) {
        this.apps = apps;
    }
}
