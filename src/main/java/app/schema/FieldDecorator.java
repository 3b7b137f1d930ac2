/*
 * Gson-mapped pair of strings describing one decorator of a schema field, read from
 * DecoratorMetaData and DecoratorType; SchemaField holds a list of these.
 */
package app.schema;

import com.google.gson.annotations.SerializedName;

public class FieldDecorator {

	/**
	 * Kept as a raw string; nothing here parses its content.
	 */
	@SerializedName("DecoratorMetaData")
	private String decoratorMetaData;

	@SerializedName("DecoratorType")
	private String decoratorType;

	public String getDecoratorMetaData() {
		return decoratorMetaData;
	}

	public String getDecoratorType() {
		return decoratorType;
	}

	public void setDecoratorMetaData(String decoratorMetaData) {
		this.decoratorMetaData = decoratorMetaData;
	}

	public void setDecoratorType(String decoratorType) {
		this.decoratorType = decoratorType;
	}	
}
