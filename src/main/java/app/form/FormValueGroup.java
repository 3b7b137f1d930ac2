/*
 * Wraps a list of form values under a type string.
 */
package app.form;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson routes this type through FormValueGroupDeserializer instead of its reflective mapping. How
 * the value list's entries are read is therefore decided by that adapter.
 */
@JsonAdapter(FormValueGroupDeserializer.class)
public class FormValueGroup
{
	@SerializedName("type")
	private String type;
	
	@SerializedName("value")
	private List<FormValue> value = new ArrayList<FormValue>();
	
	public String getType()
	{
		return type;
	}
	
	public List<FormValue> getValue()
	{
		return value;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	
	public void setValue(List<FormValue> value)
	{
		this.value = value;
	}
	
}
