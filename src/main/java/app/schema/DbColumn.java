/*
 * Gson-mapped column reference holding only the DbFieldName string, as listed inside a
 * TableConstraint.
 */
package app.schema;

import com.google.gson.annotations.SerializedName;

public class DbColumn {

	@SerializedName("DbFieldName")
	private String dbFieldName;

	public String getDbFieldName() {
		return dbFieldName;
	}

	public void setDbFieldName(String dbFieldName) {
		this.dbFieldName = dbFieldName;
	}
}
