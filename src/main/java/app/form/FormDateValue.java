package app.form;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the date as an unparsed string, empty when the key is absent.
 */
public class FormDateValue extends FormValue
{
	@SerializedName("dateValue")
	private String dateValue = "";

	public String getDateValue()
	{
		return dateValue;
	}
	
	public void setDateValue(String dateValue)
	{
		// Keep the date as is, do not convert
		this.dateValue = dateValue;
	}
}
