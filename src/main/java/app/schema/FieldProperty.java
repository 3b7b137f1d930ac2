/*
 * Gson-mapped per-field settings nested under a SchemaField's Property key: a default value, a
 * required flag and a length.
 */
package app.schema;

import com.google.gson.annotations.SerializedName;

public class FieldProperty 
{
	@SerializedName("DefaultValue")
	private String defaultValue;
	
	/**
	 * IsRequired is kept as a string, not a boolean, so callers compare its text themselves.
	 */
	@SerializedName("IsRequired")
	private String required;
	
	/**
	 * A primitive int, so JSON without a Length key leaves it at 0.
	 */
	@SerializedName("Length")
	private int length;

	public String getDefaultValue() {
		return defaultValue;
	}

	public int getLength() {
		return length;
	}

	public String getRequired() {
		return required;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setRequired(String required) {
		this.required = required;
	}
}
