/*
 * Holds two plain ints, a value and a mode. Both read as 0 when the JSON leaves them out.
 */
package app.form;

import com.google.gson.annotations.SerializedName;

public class FormModeValue extends FormValue
{
	@SerializedName("value")
	private int value;
	
	@SerializedName("mode")
	private int mode;
	
	public int getMode()
	{
		return mode;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public void setValue(int value)
	{
		this.value = value;
	}
}
