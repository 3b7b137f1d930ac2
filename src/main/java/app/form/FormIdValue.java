/*
 * Pairs an id string with a value string. The choice, select, linked-data and linked-screen value
 * types build on this pair.
 */
package app.form;

import com.google.gson.annotations.SerializedName;

public class FormIdValue extends FormValue
{
	@SerializedName("id")
	private String id;
	
	@SerializedName("value")
	private String value;
	
	public String getId()
	{
		return id;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
}
