package apps;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The apps of a tenant's catalogue, as the server sends them (Sync/GetApps Data) or as the sync picked them. */
public class AppListInfo implements Serializable {

    @SerializedName("Data")
    private List<AppInfo> appInfos;

    public AppListInfo() {
    }

    public AppListInfo(List<AppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    public List<AppInfo> getAppInfos() {
        return appInfos;
    }
}
