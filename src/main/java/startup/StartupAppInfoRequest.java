package startup;

import com.google.gson.annotations.SerializedName;

/** The body of the startup app's metadata request: the startup app the device has now, if any. */
public class StartupAppInfoRequest {

    @SerializedName("AppInfo")
    private StartupAppInfo appInfo;

    public StartupAppInfoRequest(StartupAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public StartupAppInfo getAppInfo() {
        return appInfo;
    }
}
