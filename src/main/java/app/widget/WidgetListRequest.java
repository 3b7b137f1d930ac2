/*
 * Bundles what one list request carries: an app ID, an environment ID and an app version, the
 * list's widgetDataGenyId with its full WidgetDefinition, a listCreatedOn time, a starting index,
 * and a sort key and order. All of it is flat get and set state, so a caller fills each field it
 * needs before serialization. Unset ints and longs stay 0 and unset strings stay null.
 */
package app.widget;

import com.google.gson.annotations.SerializedName;

public class WidgetListRequest
{	
	@SerializedName("appId")
	private int appId;
	
	@SerializedName("environmentId")
	private String environmentId;
	
	@SerializedName("appVersion")
	private String appVersion;
	
	@SerializedName("widgetDataGenyId")
	private String widgetDataGenyId;
	
	/**
	 * Holds the whole widget definition, including its WidgetListConfig and its event and child
	 * lists. Serializing the request nests that entire tree under the configuration key.
	 */
	@SerializedName("configuration")
	private WidgetDefinition configuration;
	
	@SerializedName("listCreatedOn")
	private long listCreatedOn;
	
	/**
	 * An int, so it starts at 0 when not set. The setter's parameter is named startIndex, but it
	 * writes this same field.
	 */
	@SerializedName("startingIndex")
	private int startingIndex;
	
	@SerializedName("sortKey")
	private String sortKey;
	
	@SerializedName("sortOrder")
	private String sortOrder;
	
	public int getAppId()
	{
		return appId;
	}
	
	public String getAppVersion()
	{
		return appVersion;
	}
	
	public WidgetDefinition getConfiguration()
	{
		return configuration;
	}
	
	public String getEnvironmentId()
	{
		return environmentId;
	}
	
	public long getListCreatedOn()
	{
		return listCreatedOn;
	}
	
	public String getSortKey()
	{
		return sortKey;
	}
	
	public String getSortOrder()
	{
		return sortOrder;
	}
	
	public int getStartingIndex()
	{
		return startingIndex;
	}
	
	public String getWidgetDataGenyId()
	{
		return widgetDataGenyId;
	}
	
	public void setAppId(int appId)
	{
		this.appId = appId;
	}
	
	public void setAppVersion(String appVersion)
	{
		this.appVersion = appVersion;
	}
	
	public void setConfiguration(WidgetDefinition configuration)
	{
		this.configuration = configuration;
	}
	
	public void setEnvironmentId(String environmentId)
	{
		this.environmentId = environmentId;
	}
	
	public void setListCreatedOn(long listCreatedOn)
	{
		this.listCreatedOn = listCreatedOn;
	}
	
	public void setSortKey(String sortKey)
	{
		this.sortKey = sortKey;
	}
	
	public void setSortOrder(String sortOrder)
	{
		this.sortOrder = sortOrder;
	}
	
	public void setStartingIndex(int startIndex)
	{
		this.startingIndex = startIndex;
	}
	
	public void setWidgetDataGenyId(String widgetDataGenyId)
	{
		this.widgetDataGenyId = widgetDataGenyId;
	}

}
