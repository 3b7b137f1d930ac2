/*
 * Gson model of a position fix: latitude, longitude, altitude, accuracy, altitude accuracy,
 * heading and speed. Every field is a boxed Double, so a missing or null JSON value stays null
 * instead of becoming 0. That lets callers tell an absent reading from a real zero.
 */
package geolocation.form;

import com.google.gson.annotations.SerializedName;

public class GeoCoords {

    @SerializedName("accuracy")
    private Double accuracy;

    @SerializedName("altitude")
    private Double altitude;

    @SerializedName("altitudeAccuracy")
    private Double altitudeAccuracy;

    @SerializedName("heading")
    private Double heading;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    @SerializedName("speed")
    private Double speed;

    /**
     * May return null; unboxing the result straight into a double throws NullPointerException when
     * the key was absent.
     */
    public Double getAccuracy() {
        return accuracy;
    }

    public Double getAltitude() {
        return altitude;
    }

    public Double getAltitudeAccuracy() {
        return altitudeAccuracy;
    }

    public Double getHeading() {
        return heading;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public void setAltitudeAccuracy(Double altitudeAccuracy) {
        this.altitudeAccuracy = altitudeAccuracy;
    }

    public void setHeading(Double heading) {
        this.heading = heading;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }
}
