package startup;

import com.google.gson.annotations.SerializedName;

import apps.AppInfo;

/** The startup ("launcher") app the server names for a tenant: an app of its catalogue and its package version. */
public class StartupAppInfo extends AppInfo {

    @SerializedName("AppPackageVersion")
    private int appPackageVersion;

    public int getAppPackageVersion() {
        return appPackageVersion;
    }
}
