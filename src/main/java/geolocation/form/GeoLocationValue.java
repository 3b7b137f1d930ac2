/*
 * Gson model of one geolocation form value that joins a timestamp with the coordinates and the
 * resolved address. GeoLocationWidget carries it under its widgetValue key.
 */
package geolocation.form;

import com.google.gson.annotations.SerializedName;

public class GeoLocationValue {

    /**
     * Primitive long, so a reply without a timestamp reads as 0.
     */
    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("coords")
    private GeoCoords coords;

    /**
     * Null when the reply has no addressDetails object.
     */
    @SerializedName("addressDetails")
    private GeoAddress addressDetails;

    public GeoAddress getAddressDetails() {
        return addressDetails;
    }

    public GeoCoords getCoords() {
        return coords;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAddressDetails(GeoAddress formGeoLocationAddressValue) {
        addressDetails = formGeoLocationAddressValue;
    }

    public void setCoords(GeoCoords formGeoLocationCoordsValue) {
        coords = formGeoLocationCoordsValue;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
