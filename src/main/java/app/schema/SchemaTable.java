/*
 * Gson-mapped description of one table: its id, its name, a TableSchema holding the field list,
 * and a list of TableConstraint entries. DatabaseSchema lists these under its Tables key.
 */
package app.schema;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Bean class Table schema db configuration
 *
 */
public class SchemaTable {
	@SerializedName("TableId")
	private String tableId;

	@SerializedName("TableName")
	private String tableName;

	@SerializedName("Schema")
	private TableSchema schema;

	/**
	 * Null when the JSON omits TableConstraints, since no empty list is set.
	 */
	@SerializedName("TableConstraints")
	private List<TableConstraint> tableConstraints;
	
	/**
	 * Has no SerializedName, so Gson matches it only to a JSON key spelled appId; being an int, it
	 * reads 0 until that key or setAppId supplies a value.
	 */
	private int appId;

	public int getAppId() {
		return appId;
	}

	public TableSchema getSchema() {
		return schema;
	}

	public List<TableConstraint> getTableConstraints() {
		return tableConstraints;
	}

	public String getTableId() {
		return tableId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setSchema(TableSchema schema) {
		this.schema = schema;
	}

	public void setTableConstraints(List<TableConstraint> tableConstraints) {
		this.tableConstraints = tableConstraints;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
