/*
 * Gson-mapped bucket name and region for the default S3 transfer target. Both are plain strings,
 * null when missing and not validated here.
 */
package app.aws;

import com.google.gson.annotations.SerializedName;

public class S3Bucket {

    @SerializedName("Bucket")
    private String bucket;

    @SerializedName("Region")
    private String region;

    public String getBucket() {
        return bucket;
    }

    public String getRegion() {
        return region;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
