/*
 * Describes one widget event as an event name, a selector element, a DOM event name and an array
 * of string arguments. Nothing here validates the four or links them together.
 */
package app.widget;

import com.google.gson.annotations.SerializedName;

public class WidgetEventConfig
{
	@SerializedName("eventName")
	private String eventName;
	
	@SerializedName("selectorElement")
	private String selectorElement;
	
	@SerializedName("domEvent")
	private String domEvent;
	
	/**
	 * The getter and setter hand out this same array, so changes made through either side show up
	 * in this object.
	 */
	@SerializedName("args")
	private String[] args;
	
	public String[] getArgs()
	{
		return args;
	}
	
	public String getDomEvent()
	{
		return domEvent;
	}
	
	public String getEventName()
	{
		return eventName;
	}
	
	public String getSelectorElement()
	{
		return selectorElement;
	}
	
	public void setArgs(String[] args)
	{
		this.args = args;
	}

	public void setDomEvent(String domEvent)
	{
		this.domEvent = domEvent;
	}

	public void setEventName(String eventName)
	{
		this.eventName = eventName;
	}
	
	public void setSelectorElement(String selectorElement)
	{
		this.selectorElement = selectorElement;
	}
}
