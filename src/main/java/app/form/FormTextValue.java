/*
 * Holds one text string, initialized to empty so that a missing text key reads as "" instead of
 * null.
 */
package app.form;

import com.google.gson.annotations.SerializedName;

public class FormTextValue extends FormValue
{
	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	@SerializedName("text")
    private String text = "";
}
