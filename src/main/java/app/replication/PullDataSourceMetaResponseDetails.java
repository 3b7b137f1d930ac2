/*
 * Payload of a pull reply, mapping string keys to the per-app page results.
 */
package app.replication;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.ConcurrentHashMap;

public class PullDataSourceMetaResponseDetails {
    @SerializedName("appResources")
    private ConcurrentHashMap<String, PullDataSourceMetaAppResponse> appResources;

    public ConcurrentHashMap<String, PullDataSourceMetaAppResponse> getAppResources() {
        return appResources;
    }

    public void setAppResources(ConcurrentHashMap<String, PullDataSourceMetaAppResponse> appResources) {
        this.appResources = appResources;
    }
}
