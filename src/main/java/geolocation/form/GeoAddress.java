/*
 * Gson model of a resolved postal address inside a geolocation form value. It holds a validity
 * flag, a full address line, and area, city, state, country code, country name and postal code
 * parts. Every field is set independently through plain accessors, and nothing keeps the separate
 * parts consistent with the full address line or with the validity flag.
 */
package geolocation.form;

import com.google.gson.annotations.SerializedName;

public class GeoAddress {

    /**
     * A primitive flag, so it reads false when the JSON omits isValid, the same as an explicit
     * false.
     */
    @SerializedName("isValid")
    private boolean valid;

    @SerializedName("address")
    private String address;

    @SerializedName("areaName")
    private String areaName;

    @SerializedName("cityName")
    private String cityName;

    @SerializedName("stateName")
    private String stateName;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("countryName")
    private String countryName;

    /**
     * The JSON key is all lowercase pincode, while the field and accessors use pinCode; Gson maps
     * between them only through this annotation.
     */
    @SerializedName("pincode")
    private String pinCode;

    public String getAddress() {
        return address;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getStateName() {
        return stateName;
    }

    public boolean isValid() {
        return valid;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
