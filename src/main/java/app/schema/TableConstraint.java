/*
 * Gson-mapped constraint on a table that names the columns it covers as DbColumn entries, along
 * with type and ignore strings; SchemaTable holds a list of these.
 */
package app.schema;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Bean class for the constraint
 *
 */
public class TableConstraint {

	@SerializedName("DbColumns")
	private List<DbColumn> dbColumns;

	/**
	 * Kept as a string; no parsing of its value happens here.
	 */
	@SerializedName("Ignore")
	private String ignore;

	@SerializedName("Type")
	private String type;

	public List<DbColumn> getDbColumns() {
		return dbColumns;
	}

	public String getIgnore() {
		return ignore;
	}

	public String getType() {
		return type;
	}

	public void setDbColumns(List<DbColumn> dbColumns) {
		this.dbColumns = dbColumns;
	}

	public void setIgnore(String ignore) {
		this.ignore = ignore;
	}

	public void setType(String type) {
		this.type = type;
	}
}
