/*
 * Gson model of a submitted multi-form payload: a list of WidgetData entries, per-asset extra
 * info, app metadata, a type string and a list of channel names. Each field maps to the JSON key
 * in its annotation, and the accessors store and return the same references they are given.
 */
package net.quaritor.snap.model.multiformdata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.exif.AppMetadata;

/**
 * This class contains the multiform data.
 */

public class MultiFormData {

    @SerializedName("widgets")
    private List<WidgetData> widgets;

    @SerializedName("additionalAssetsInfo")
    private AdditionalAssetsInfo additionalAssetsInfo;

    @SerializedName("metaData")
    private AppMetadata metaData;

    /**
     * Starts as an empty string, so when Gson builds the object through its no-argument
     * constructor and the JSON has no type key, getType returns empty rather than null.
     */
    @SerializedName("type")
    private String type = "";

    @SerializedName("channels")
    private List<String> channels;

    public AdditionalAssetsInfo getAdditionalAssetsInfo() {
        return additionalAssetsInfo;
    }

    public List<String> getChannels() {
        return channels;
    }

    public AppMetadata getMetaData() {
        return metaData;
    }

    public String getType() {
        return type;
    }

    public List<WidgetData> getWidgets() {
        return widgets;
    }

    public void setAdditionalAssetsInfo(final AdditionalAssetsInfo additionalAssetsInfo) {
        this.additionalAssetsInfo = additionalAssetsInfo;
    }

    public void setChannels(final List<String> channels) {
        this.channels = channels;
    }

    public void setMetaData(final AppMetadata metaDataValue) {
        this.metaData = metaDataValue;
    }

    public void setType(final String typeValue) {
        this.type = typeValue;
    }

    public void setWidgets(final List<WidgetData> widgetsValue) {
        this.widgets = widgetsValue;
    }
}
