package app.exif;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The assets held by one asset widget (photos, files ...), in order.
 */
public class AssetDataList {
    @SerializedName("assets")
    private List<AssetData> assets = new ArrayList<>();

    public List<AssetData> getAssets() {
        return assets;
    }

    public List<AssetData> getItems() {
        return assets;
    }

    public void setAssets(List<AssetData> assets) {
        this.assets = assets;
    }
}
