/*
 * Root of a configuration tree that Gson fills from JSON. CredentialsProvider leads through
 * CognitoIdentity to a default pool id and region. IdentityManager holds a default identity entry,
 * and S3TransferUtility leads to a default bucket and region. Each level is its own object, and a
 * key missing from the JSON leaves its field null. A reader walking a chain such as credentials to
 * pool must therefore check every step for null.
 */
package app.aws;

import com.google.gson.annotations.SerializedName;

public class AwsConfiguration {

    @SerializedName("CredentialsProvider")
    private CredentialsProvider credentialsProvider;

    @SerializedName("IdentityManager")
    private IdentityManager identityManager;

    @SerializedName("S3TransferUtility")
    private S3TransferUtility s3TransferUtility;

    @SerializedName("Version")
    private String version;

    public CredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public IdentityManager getIdentityManager() {
        return identityManager;
    }

    public S3TransferUtility getS3TransferUtility() {
        return s3TransferUtility;
    }

    public String getVersion() {
        return version;
    }

    public void setCredentialsProvider(CredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void setIdentityManager(IdentityManager identityManager) {
        this.identityManager = identityManager;
    }

    public void setS3TransferUtility(S3TransferUtility s3TransferUtility) {
        this.s3TransferUtility = s3TransferUtility;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
