/*
 * Wraps a single WidgetValue that Gson reads and writes under the JSON key widgetValue, the same
 * key StringWidgetValue uses for its string.
 */
package app.widget2;

import com.google.gson.annotations.SerializedName;

import app.widgetvalue.WidgetValue;

public class WidgetValueHolder {
    @SerializedName("widgetValue")
    private WidgetValue widgetValue;

    public WidgetValue getWidgetValue() {
        return this.widgetValue;
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }
}
