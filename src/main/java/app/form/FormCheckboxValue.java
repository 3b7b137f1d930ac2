/*
 * Carries a checkbox state as a primitive boolean, which reads as false when the JSON omits it.
 */
package app.form;

import com.google.gson.annotations.SerializedName;

public class FormCheckboxValue extends FormValue
{
	@SerializedName("state")
	private boolean state;
	
	public boolean getState()
	{
		return state;
	}
	
	public void setState(boolean state)
	{
		this.state = state;
	}
}
