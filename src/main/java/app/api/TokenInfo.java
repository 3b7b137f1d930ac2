/*
 * Carries the token block of a response: Gson binds the Token, RefreshToken, TokenType and Expires
 * keys to these fields, and ApiResponse holds one as its Data payload.
 */
package app.api;

import com.google.gson.annotations.SerializedName;

public class TokenInfo {

    @SerializedName("Token")
    private String accessToken;
    @SerializedName("RefreshToken")
    private String refreshToken;
    @SerializedName("TokenType")
    private String tokenType;
    /**
     * A primitive int, so a response without Expires yields 0 rather than null.
     */
    @SerializedName("Expires")
    private int expires;

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpires() {
        return expires;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }
}
