package app.exif;

import com.google.gson.annotations.SerializedName;

/**
 * The app, tenant and version that a record lock (check-out or check-in) is taken for.
 */
public class LockMetaData {
    @SerializedName("appId")
    private String appId;

    @SerializedName("tenantId")
    private String tenantId;

    @SerializedName("versionId")
    private String versionId;

    public String getAppId() {
        return appId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getVersionId() {
        return versionId;
    }
}
