/*
 * Configuration of one widget: its type, its widgetDataGenyId, a list configuration object, a list
 * of event configurations and descriptions of its child widgets. WidgetListRequest embeds one of
 * these as its configuration, so this whole tree is nested inside that request. All fields are
 * plain references with no defaults, so any part missing from the JSON is null.
 */
package app.widget;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WidgetDefinition
{
	@SerializedName("widgetType")
	private String widgetType;
	
	@SerializedName("widgetDataGenyId")
	private String widgetDataGenyId;
	
	/**
	 * Typed as WidgetListConfig, so whatever widgetConfiguration JSON arrives is mapped onto those
	 * list settings fields.
	 */
	@SerializedName("widgetConfiguration")
	private WidgetListConfig widgetConfiguration;
	
	@SerializedName("widgetEventConfiguration")
	private List<WidgetEventConfig> widgetEventConfiguration;
	
	@SerializedName("childWidgetsInfo")
	private List<ChildWidgetInfo> childWidgetsInfo;

	public List<ChildWidgetInfo> getChildWidgetsInfo()
	{
		return childWidgetsInfo;
	}
	
	public String getWidgetDataGenyId()
	{
		return widgetDataGenyId;
	}
	
	public List<WidgetEventConfig> getWidgetEventConfiguration()
	{
		return widgetEventConfiguration;
	}
	
	public WidgetListConfig getWidgetConfiguration()
	{
		return widgetConfiguration;
	}
	
	public String getWidgetType()
	{
		return widgetType;
	}

	public void setChildWidgetsInfo(List<ChildWidgetInfo> childWidgetsInfo)
	{
		this.childWidgetsInfo = childWidgetsInfo;
	}
	
	public void setWidgetDataGenyId(String widgetDataGenyId)
	{
		this.widgetDataGenyId = widgetDataGenyId;
	}

	public void setWidgetEventConfiguration(List<WidgetEventConfig> widgetEventConfiguration)
	{
		this.widgetEventConfiguration = widgetEventConfiguration;
	}
	
	public void setWidgetConfiguration(WidgetListConfig widgetConfiguration)
	{
		this.widgetConfiguration = widgetConfiguration;
	}
	
	public void setWidgetType(String widgetType)
	{
		this.widgetType = widgetType;
	}
}
