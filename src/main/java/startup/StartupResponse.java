package startup;

import com.google.gson.annotations.SerializedName;

/** The server's answer to the startup app's metadata request. */
public class StartupResponse {

    @SerializedName("IsSuccess")
    private boolean success;
    @SerializedName("Data")
    private StartupRequest data;

    public boolean isSuccess() {
        return success;
    }

    public StartupRequest getData() {
        return data;
    }
}
