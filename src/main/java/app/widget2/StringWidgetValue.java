/*
 * Adds one string value to WidgetMetadata, which Gson reads and writes under the JSON key
 * widgetValue.
 */
package app.widget2;

import com.google.gson.annotations.SerializedName;

public class StringWidgetValue extends WidgetMetadata {
    @SerializedName("widgetValue")
    private String widgetValue;

    public String getWidgetValue() {
        return this.widgetValue;
    }

    public void setWidgetValue(String widgetValue) {
        this.widgetValue = widgetValue;
    }
}
