/*
 * Base JSON fields shared by widget values: dataGenyId, a widget type and a data type. Gson maps
 * each to a JSON key that differs from its Java field name. All three default to empty strings, so
 * getters return "" rather than null unless a setter stores null.
 */
package app.widget2;

import com.google.gson.annotations.SerializedName;

public class WidgetMetadata {
    @SerializedName("widgetDataGenyId")
    private String dataGenyId = "";
    @SerializedName("widgetType")
    private String type = "";
    @SerializedName("widgetDataType")
    private String dataType = "";

    public String getDataGenyId() {
        return this.dataGenyId;
    }

    public String getDataType() {
        return this.dataType;
    }

    public String getWidgetType() {
        return this.type;
    }

    public void setDataGenyId(String dataGenyId) {
        this.dataGenyId = dataGenyId;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setWidgetType(String type) {
        this.type = type;
    }
}
