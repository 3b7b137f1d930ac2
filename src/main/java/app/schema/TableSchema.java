/*
 * Gson-mapped wrapper whose Fields key becomes the list of SchemaField entries making up one
 * table's columns.
 */
package app.schema;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TableSchema 
{
	@SerializedName("Fields")
	private List<SchemaField> fields;

	public List<SchemaField> getFields() {
		return fields;
	}

	public void setFields(List<SchemaField> fields) {
		this.fields = fields;
	}
}
