/*
 * Extends WidgetMetadata with a geolocation value read from the widgetValue key, so one JSON
 * object fills both inherited and local fields.
 */
package geolocation.form;

import com.google.gson.annotations.SerializedName;

import app.widget2.WidgetMetadata;

public class GeoLocationWidget extends WidgetMetadata {

    @SerializedName("widgetValue")
    private GeoLocationValue widgetValue;

    public GeoLocationValue getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(GeoLocationValue geoLocationValue) {
        this.widgetValue = geoLocationValue;
    }
}
