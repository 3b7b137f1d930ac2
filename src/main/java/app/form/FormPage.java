/*
 * A page is itself a FormValue, so it carries metadata too. It adds a list of widget descriptions
 * and a list of entries, and both lists stay null if absent.
 */
package app.form;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormPage extends FormValue
{
	@SerializedName("widgets")
	private List<FormWidgetInfo> widgets;
	
	@SerializedName("entries")
	private List<FormEntry> entries;
	
	public List<FormEntry> getEntries()
	{
		return entries;
	}
	
	public List<FormWidgetInfo> getWidgets()
	{
		return widgets;
	}
}
