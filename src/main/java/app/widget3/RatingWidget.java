/*
 * Subclass of WidgetMetadata that adds a RatingValue read from the widgetValue JSON key. The
 * RatingValue is null when that key is absent.
 */
package app.widget3;

import com.google.gson.annotations.SerializedName;

import app.widget2.WidgetMetadata;

public class RatingWidget extends WidgetMetadata {

    @SerializedName("widgetValue")
    private RatingValue widgetValue;

    public RatingValue getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(RatingValue widgetValue) {
        this.widgetValue = widgetValue;
    }

}
