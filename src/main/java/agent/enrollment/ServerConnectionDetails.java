/*
 * Gson model of the connection details nested inside ConnectResponse: two tokens, several service
 * URIs, a region, a bucket name, a tenant identifier, an identity pool id and a provider name.
 * Each of the ten string fields maps exactly one JSON key and has a matching getter and setter
 * with no validation or defaulting. Any key missing from the reply leaves its field null.
 */
package agent.enrollment;

import com.google.gson.annotations.SerializedName;

public class ServerConnectionDetails {

    /**
     * Token and RefreshToken arrive as separate keys and are stored independently; nothing in this
     * class links, checks or renews them.
     */
    @SerializedName("Token")
    private String token;

    /**
     * Each URI field here is kept as a plain string and is never parsed, so a malformed value
     * passes through unchanged.
     */
    @SerializedName("ApiServerUri")
    private String apiServerUri;

    @SerializedName("TempBucketName")
    private String tempBucketName;

    @SerializedName("TenantIdentifier")
    private String tenantIdentifier;

    @SerializedName("RegionName")
    private String regionName;

    @SerializedName("RefreshToken")
    private String refreshToken;

    /**
     * Gson matches the DataSynApiUri key spelling exactly; if the annotation text differs from the
     * key in the reply, this field stays null after deserialization.
     */
    @SerializedName("DataSynApiUri")
    private String dataSynApiUri;

    @SerializedName("IdentityPoolId")
    private String identityPoolId;

    @SerializedName("AgentApiUri")
    private String agentApiUri;

    /**
     * Like every field here, this is a nullable string with no fallback value.
     */
    @SerializedName("DeveloperProviderName")
    private String developerProviderName;

    public String getAgentApiUri() {
        return agentApiUri;
    }

    public String getApiServerUri() {
        return apiServerUri;
    }

    public String getDataSynApiUri() {
        return dataSynApiUri;
    }

    public String getDeveloperProviderName() {
        return developerProviderName;
    }

    public String getIdentityPoolId() {
        return identityPoolId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getTempBucketName() {
        return tempBucketName;
    }

    public String getTenantIdentifier() {
        return tenantIdentifier;
    }

    public String getToken() {
        return token;
    }

    public void setAgentApiUri(String agentApiUri) {
        this.agentApiUri = agentApiUri;
    }

    public void setApiServerUri(String apiServerUri) {
        this.apiServerUri = apiServerUri;
    }

    public void setDataSynApiUri(String dataSynApiUri) {
        this.dataSynApiUri = dataSynApiUri;
    }

    public void setDeveloperProviderName(String developerProviderName) {
        this.developerProviderName = developerProviderName;
    }

    public void setIdentityPoolId(String identityPoolId) {
        this.identityPoolId = identityPoolId;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setTempBucketName(String tempBucketName) {
        this.tempBucketName = tempBucketName;
    }

    public void setTenantIdentifier(String tenantIdentifier) {
        this.tenantIdentifier = tenantIdentifier;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
