/*
 * Gson-mapped token record filled from the Token, IdentityId and ExpirationTime keys.
 */
package app.aws;

import com.google.gson.annotations.SerializedName;

public class CognitoToken {


    @SerializedName("Token")
    private String token;

    @SerializedName("IdentityId")
    private String identityId;

    /**
     * The expiry is kept as the raw JSON string. Nothing here parses it or compares it with the
     * clock, so callers must interpret its format themselves.
     */
    @SerializedName("ExpirationTime")
    private String expirationTime;

    public String getExpirationTime() {
        return expirationTime;
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getToken() {
        return token;
    }

    public void setExpirationTime(String awsTokenExpiryTime) {
        this.expirationTime = awsTokenExpiryTime;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
