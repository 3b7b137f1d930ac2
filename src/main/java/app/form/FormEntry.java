/*
 * Groups one entry's per-widget values under an entry ID. Only the value list has a getter.
 */
package app.form;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormEntry
{
	@SerializedName("entryId")
	private Long entryId;

	@SerializedName("values")
	private List<FormEntryValue> values;

	public List<FormEntryValue> getValues()
	{
		return values;
	}
}
