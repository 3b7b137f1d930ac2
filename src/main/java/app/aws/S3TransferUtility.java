/*
 * Holds the S3 bucket settings read from the JSON key Default. The field stays null when that key
 * is absent.
 */
package app.aws;

import com.google.gson.annotations.SerializedName;

public class S3TransferUtility {

    @SerializedName("Default")
    private S3Bucket s3Default;

    public S3Bucket getS3Default() {
        return s3Default;
    }

    public void setS3Default(S3Bucket s3Default) {
        this.s3Default = s3Default;
    }
}
