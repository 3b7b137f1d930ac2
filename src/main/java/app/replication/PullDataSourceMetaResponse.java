/*
 * Top-level pull-metadata reply read by Gson, carrying a success flag, a data payload and an error
 * object side by side.
 */
package app.replication;

import net.quaritor.snap.model.ErrorResponse;

import com.google.gson.annotations.SerializedName;

public class PullDataSourceMetaResponse {
    @SerializedName("data")
    private PullDataSourceMetaResponseDetails data;
    @SerializedName("error")
    private ErrorResponse error;
    /**
     * Gson binds the JSON key "isSuccessful" through this annotation regardless of the accessor
     * names isSuccessful() and setSuccessful(). Being primitive, it reads as false when the key is
     * missing.
     */
    @SerializedName("isSuccessful")
    private boolean isSuccessful;

    public ErrorResponse getError() {
        return error;
    }

    public PullDataSourceMetaResponseDetails getData() {
        return data;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public void setError(ErrorResponse error) {
        this.error = error;
    }

    public void setData(PullDataSourceMetaResponseDetails data) {
        this.data = data;
    }

    public void setSuccessful(boolean successful) {
        isSuccessful = successful;
    }
}
