/*
 * Holds a time as a string that is never parsed. It starts empty, so its format is whatever the
 * sender supplied.
 */
package app.form;

import com.google.gson.annotations.SerializedName;

public class FormTimeValue extends FormValue
{
	@SerializedName("timeValue")
	private String timeValue = "";
	
	public String getTimeValue()
	{
		return timeValue;
	}
	
	public void setTimeValue(String timeValue)
	{
		this.timeValue = timeValue;
	}
}
