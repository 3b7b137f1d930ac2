/*
 * Gson-mapped description of one column in a table schema: its data type, database column name,
 * field id, a list of FieldDecorator entries and a nested FieldProperty. TableSchema holds a list
 * of these under its Fields key, and each SchemaTable reaches them through its TableSchema.
 */
package app.schema;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SchemaField 
{
	@SerializedName("DataType")
	private String dataType;

	@SerializedName("DbFieldName")
	private String dbFieldName;
	
	/**
	 * Has no initializer, so it stays null when the JSON has no FieldDecorator key; check before
	 * iterating.
	 */
	@SerializedName("FieldDecorator")
	private List<FieldDecorator> fieldDecorators;
	
	@SerializedName("FieldId")
	private String fieldId;
	
	/**
	 * Nested object read from the Property key; null when that key is absent.
	 */
	@SerializedName("Property")
	private FieldProperty property;

	public String getDataType() {
		return dataType;
	}

	public String getDbFieldName() {
		return dbFieldName;
	}

	public List<FieldDecorator> getFieldDecorators() {
		return fieldDecorators;
	}

	public String getFieldId() {
		return fieldId;
	}

	public FieldProperty getProperty() {
		return property;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setDbFieldName(String dbFieldName) {
		this.dbFieldName = dbFieldName;
	}

	public void setFieldDecorators(List<FieldDecorator> fieldDecorators) {
		this.fieldDecorators = fieldDecorators;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public void setProperty(FieldProperty property) {
		this.property = property;
	}
}
