/*
 * Gson-mapped root of a schema document, whose Tables key becomes a list of SchemaTable objects.
 */
package app.schema;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DatabaseSchema {

	@SerializedName("Tables")
	private List<SchemaTable> tables;

	public List<SchemaTable> getTables() {
		return tables;
	}

	public void setTables(List<SchemaTable> tables) {
		this.tables = tables;
	}
}
