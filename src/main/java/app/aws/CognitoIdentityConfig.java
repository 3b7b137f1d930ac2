/*
 * Holds the Cognito pool found under the JSON key Default. The field stays null when that key is
 * absent.
 */
package app.aws;

import com.google.gson.annotations.SerializedName;

public class CognitoIdentityConfig {

    @SerializedName("Default")
    private CognitoPool defaultPool;

    public CognitoPool getDefaultPool() {
        return defaultPool;
    }

    public void setDefaultPool(CognitoPool cognitoDefault) {
        this.defaultPool = cognitoDefault;
    }

}
