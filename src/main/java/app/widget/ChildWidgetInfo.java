/*
 * Names a child widget by its type and widgetDataGenyId.
 */
package app.widget;

import com.google.gson.annotations.SerializedName;

public class ChildWidgetInfo
{
	@SerializedName("widgetType")
	private String widgetType;
	
	/**
	 * Gson reads and writes this field under the JSON key widgetDtaGenyId, not the Java field
	 * name. The key must match the sender exactly.
	 */
	@SerializedName("widgetDtaGenyId")
	private String widgetDataGenyId;
	
	public String getWidgetDataGenyId()
	{
		return widgetDataGenyId;
	}
	
	public String getWidgetType()
	{
		return widgetType;
	}
	
	public void setWidgetDataGenyId(String widgetDtaGenyId)
	{
		this.widgetDataGenyId = widgetDtaGenyId;
	}
	
	public void setWidgetType(String widgetType)
	{
		this.widgetType = widgetType;
	}
}
