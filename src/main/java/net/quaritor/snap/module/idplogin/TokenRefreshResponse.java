/*
 * Gson model of the refresh-token response body. Its fields map to the server's capitalised JSON
 * keys, and the nested TokenData holds the new Token and RefreshToken pair.
 */
package net.quaritor.snap.module.idplogin;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TokenRefreshResponse {

    @SerializedName("IsSuccess")
    private boolean isSuccess;

    @SerializedName(value = "Data")
    private TokenData data;
    @SerializedName(value = "ErrorDetails")
    private List<String> errorDetails=new ArrayList<>();
    @SerializedName(value = "Message")
    private String message;
    @SerializedName(value = "StatusCode")
    private int statusCode;

    public TokenData getData() {
        return data;
    }

    public List<String> getErrorDetails() {
        return errorDetails;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public class TokenData {
        @SerializedName(value = "RefreshToken")
        private String refreshToken;

        @SerializedName(value = "Token")
        private String token;

        public String getToken() {
            return token;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }

}
