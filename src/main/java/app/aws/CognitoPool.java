/*
 * Gson-mapped pair of PoolId and Region strings. Both stay null when their keys are missing, and
 * neither is checked for format.
 */
package app.aws;

import com.google.gson.annotations.SerializedName;

public class CognitoPool {

    @SerializedName("PoolId")
    private String poolId;

    @SerializedName("Region")
    private String region;

    public String getPoolId() {
        return poolId;
    }

    public String getRegion() {
        return region;
    }

    public void setPoolId(String poolId) {
        this.poolId = poolId;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
