/*
 * Records a location reading as an address object, a coordinates object and a numeric timestamp.
 * Each is reached through a plain getter and setter pair, and the two object fields stay null when
 * absent.
 */
package app.form;

import com.google.gson.annotations.SerializedName;

import geolocation.form.GeoAddress;
import geolocation.form.GeoCoords;

public class FormGeoLocationValue extends FormValue
{
	@SerializedName("addressDetails")
	private GeoAddress addressDetails;
	
	@SerializedName("coords")
	private GeoCoords coords;
	
	/**
	 * A primitive long, so a reading without a timestamp key comes back as 0, not null.
	 */
	@SerializedName("timestamp")
	private long timestamp;
	
	public GeoAddress getAddressDetails()
	{
		return addressDetails;
	}
	
	public GeoCoords getCoords()
	{
		return coords;
	}
	
	public long getTimestamp()
	{
		return timestamp;
	}
	
	public void setAddressDetails(GeoAddress addressDetails)
	{
		this.addressDetails = addressDetails;
	}
	
	public void setCoords(GeoCoords coords)
	{
		this.coords = coords;
	}
	
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
}
