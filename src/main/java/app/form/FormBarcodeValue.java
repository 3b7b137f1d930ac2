/*
 * Holds a scanned barcode result as two strings, a key and the scanned value. Both stay null when
 * the JSON omits them.
 */
package app.form;

import com.google.gson.annotations.SerializedName;

public class FormBarcodeValue extends FormValue
{
	@SerializedName("key")
	private String key;
	
	@SerializedName("scannedValue")
	private String scannedValue;
	
	public String getKey()
	{
		return key;
	}
	
	public String getScannedValue()
	{
		return scannedValue;
	}
	
	public void setKey(String key)
	{
		this.key = key;
	}
	
	public void setScannedValue(String scannedValue)
	{
		this.scannedValue = scannedValue;
	}
	
	
}
