/*
 * Gson-mapped holder for one asset's caption, type and additional info string; each
 * @SerializedName key matches its field name, and the accessors store and return values as given,
 * with no checks.
 */
package net.quaritor.snap.model.multiformdata;

import com.google.gson.annotations.SerializedName;

/**
 * This class contains additional asset info.
 */
public class AdditionalAssetInfo {
    @SerializedName("assetCaption")
    private String assetCaption;

    @SerializedName("assetType")
    private String assetType;

    @SerializedName("additionalInfo")
    private String additionalInfo;

    public String getAssetCaption() {
        return assetCaption;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetCaption(final String assetCaptionValue) {
        this.assetCaption = assetCaptionValue;
    }

    public void setAssetType(final String assetTypeValue) {
        this.assetType = assetTypeValue;
    }

    public void setAdditionalInfo(final String additionalInfoValue) {
        this.additionalInfo = additionalInfoValue;
    }
}
