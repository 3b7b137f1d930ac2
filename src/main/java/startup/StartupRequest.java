package startup;

import com.google.gson.annotations.SerializedName;

/**
 * What the server says a tenant's startup app is to do (the Data of a StartupResponse): its mode
 * (app.constants.StartupMode) and the app.
 */
public class StartupRequest {

    @SerializedName("Mode")
    private int mode;
    @SerializedName("AppInfo")
    private StartupAppInfo startupAppInfo;
    @SerializedName("IsError")
    private boolean error;

    public int getMode() {
        return mode;
    }

    public StartupAppInfo getStartupAppInfo() {
        return startupAppInfo;
    }

    public boolean isError() {
        return error;
    }
}
