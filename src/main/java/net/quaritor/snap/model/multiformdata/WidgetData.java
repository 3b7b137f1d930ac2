/*
 * Gson model of one widget's entry in a record: its id, data type, widget type, a string-to-string
 * metadata map and a value of any shape; ExtractAppDataHandlerV1 turns each one into a
 * WidgetListItem keyed by the id.
 */
package net.quaritor.snap.model.multiformdata;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * This class contains widget data like widget id and widget type.
 */

public class WidgetData {
    @SerializedName("metadata")
    private HashMap<String,String> metadata;

    @SerializedName("widgetDataType")
    private String widgetDataType = "";

    @SerializedName("widgetType")
    private String widgetType = "";

    /**
     * Typed as Object because the JSON value can take any shape; with Gson's default handling a
     * string stays a String, numbers become Double, arrays a List and objects a Map, so readers
     * must check the type.
     */
    @SerializedName("widgetValue")
    private Object widgetValue = "";

    @SerializedName("widgetDataGenyId")
    private String widgetDataGenyId = "";

    public String getWidgetDataGenyId() {
        return widgetDataGenyId;
    }

    public String getWidgetDataType() {
        return widgetDataType;
    }

    public HashMap<String,String> getMetadata() {
        return metadata;
    }

    public String getWidgetType() {
        return widgetType;
    }

    public Object getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetDataGenyId(String widgetDataGenyIdValue) {
        this.widgetDataGenyId = widgetDataGenyIdValue;
    }

    public void setWidgetDataType(String widgetDataTypeValue) {
        this.widgetDataType = widgetDataTypeValue;
    }

    public void setMetadata(HashMap<String,String> metadataValue) {
        this.metadata = metadataValue;
    }

    public void setWidgetType(String widgetTypeValue) {
        this.widgetType = widgetTypeValue;
    }

    public void setWidgetValue(Object widgetValueValue) {
        this.widgetValue = widgetValueValue;
    }
}
