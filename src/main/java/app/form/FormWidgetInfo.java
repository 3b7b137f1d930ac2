/*
 * Describes one widget on a form page by ID, name, type and data type, all defaulting to empty
 * strings. widgetName can be read from JSON but has no getter.
 */
package app.form;

import com.google.gson.annotations.SerializedName;

public class FormWidgetInfo
{
	@SerializedName("widgetDataGenyId")
	private String widgetDataGenyId = "";
	
	@SerializedName("widgetName")
	private String widgetName = "";
	
	@SerializedName("widgetType")
	private String widgetType = "";
	
	@SerializedName("widgetDataType")
	private String widgetDataType = "";
	
	public String getWidgetDataGenyId()
	{
		return widgetDataGenyId;
	}
	
	public String getWidgetDataType()
	{
		return widgetDataType;
	}
	
	public String getWidgetType()
	{
		return widgetType;
	}
}
