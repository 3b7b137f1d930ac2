/*
 * Root of the form value types, giving each an optional string-to-string metadata map.
 */
package app.form;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import net.quaritor.snap.adapters.IgnoreNullAdapterFactory;

public class FormValue
{
	/**
	 * With nullSafe set to false, Gson passes nulls straight to IgnoreNullAdapterFactory's adapter
	 * instead of handling them itself.
	 */
	@JsonAdapter(nullSafe = false, value = IgnoreNullAdapterFactory.class)
	@SerializedName("metadata")
	private HashMap<String,String> metadata;

	public HashMap<String,String> getMetadata() {
		return metadata;
	}

	public void setMetadata(HashMap<String,String> metadata) {
		this.metadata = metadata;
	}
}
