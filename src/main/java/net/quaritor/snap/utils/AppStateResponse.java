package net.quaritor.snap.utils;

import com.google.gson.annotations.SerializedName;

import net.quaritor.snap.model.ErrorResponse;

/** The server's state of one app version (Sync/GetAppVersionStatus): Active, Paused, Deleted, Updated ... */
public class AppStateResponse {

    @SerializedName("Status")
    private String status;
    @SerializedName("Error")
    private ErrorResponse error;
    @SerializedName("IsStorageLimitExceeded")
    private boolean storageLimitExceeded;

    public String getStatus() {
        return status;
    }

    public ErrorResponse getError() {
        return error;
    }

    public boolean isStorageLimitExceeded() {
        return storageLimitExceeded;
    }
}
