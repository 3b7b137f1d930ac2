/*
 * Wraps the CognitoIdentity section, the first step on the credentials path below
 * AwsConfiguration. A missing key leaves it null.
 */
package app.aws;

import com.google.gson.annotations.SerializedName;

public class CredentialsProvider {

    @SerializedName("CognitoIdentity")
    private CognitoIdentityConfig cognitoIdentity;

    public CognitoIdentityConfig getCognitoIdentity() {
        return cognitoIdentity;
    }

    public void setCognitoIdentity(CognitoIdentityConfig cognitoIdentity) {
        this.cognitoIdentity = cognitoIdentity;
    }
}
