/*
 * Wraps a map from string keys to AdditionalAssetInfo; the field has no @SerializedName, so Gson
 * uses the field name assetInfoMap as its JSON key.
 */
package net.quaritor.snap.model.multiformdata;

import java.util.HashMap;

public class AdditionalAssetsInfo {
    HashMap<String, AdditionalAssetInfo> assetInfoMap;

    public HashMap<String, AdditionalAssetInfo> getAssetInfoMap() {
        return assetInfoMap;
    }

    public void setAssetInfoMap(final HashMap<String, AdditionalAssetInfo> additionalAssetInfoHashMap) {
        this.assetInfoMap = additionalAssetInfoHashMap;
    }
}
