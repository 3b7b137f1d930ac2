/*
 * Gson-mapped pair holding the Token and RefreshToken JSON keys as access and refresh token
 * strings, a smaller shape than TokenInfo with no type or expiry.
 */
package app.api;

import com.google.gson.annotations.SerializedName;

public class TokenPair {
    @SerializedName("RefreshToken")
    private String refreshToken;
    @SerializedName("Token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
