/*
 * One app in a pull request, pairing an appId with a pullBatchId, both sent as strings under
 * matching JSON keys with no checks.
 */
package app.replication;

import com.google.gson.annotations.SerializedName;

public class PullDataSourceMetaRequestApp {
    @SerializedName("appId")
    private String appId;
    @SerializedName("pullBatchId")
    private String pullBatchId;

    public String getAppId() {
        return appId;
    }

    public String getPullBatchId() {
        return pullBatchId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPullBatchId(String pullBatchId) {
        this.pullBatchId = pullBatchId;
    }
}
