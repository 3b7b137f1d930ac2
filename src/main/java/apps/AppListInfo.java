package apps;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.quaritor.snap.model.ErrorResponse;

/** The apps of a tenant's catalogue, as the server sends them (Sync/GetApps Data) or as the sync picked them. */
public class AppListInfo implements Serializable {

    @SerializedName("Data")
    private List<AppInfo> appInfos;
    /** The server's error of the sync, e.g. 486 when some apps are not compatible with this app. */
    @SerializedName("Error")
    private ErrorResponse error;

    public AppListInfo() {
    }

    public AppListInfo(List<AppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    public List<AppInfo> getAppInfos() {
        return appInfos;
    }

    public ErrorResponse getError() {
        return error;
    }
}
