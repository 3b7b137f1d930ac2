/*
 * Pairs a widgetDataGenyId with its widget value. The value is held as Object, so Gson can read
 * any JSON shape into it as maps, lists, strings, numbers or booleans.
 */
package app.form;

import com.google.gson.annotations.SerializedName;

public class FormEntryValue
{
	@SerializedName("widgetDataGenyId")
	private String widgetDataGenyId = "";
	
	@SerializedName("widgetValue")
	private Object widgetValue = "";
	
	public String getWidgetDataGenyId()
	{
		return widgetDataGenyId;
	}
	
	public Object getWidgetValue()
	{
		return widgetValue;
	}
	
	public void setWidgetValue(Object widgetValue)
	{
		this.widgetValue = widgetValue;
	}
}
