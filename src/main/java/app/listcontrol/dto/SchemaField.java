package app.listcontrol.dto;

import com.google.gson.annotations.SerializedName;

/**
 * This class hold the field of Schema
 */
public class SchemaField {

    /**
     * DataType is free text. No set of allowed values is enforced here.
     */
    @SerializedName("DataType")
    private String dataType;
    /**
     * The database field name is kept apart from the field id, so the two need not be equal.
     */
    @SerializedName("DbFieldName")
    private String dbFieldName;
    /**
     * Uses the same JSON key, FieldId, as ListFieldDescriptor.
     */
    @SerializedName("FieldId")
    private String fieldId;

    /**
     * Gets the value of dataType
     *
     * @return the data type
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * Gets the value of dbFieldName
     *
     * @return the db field name
     */
    public String getDbFieldName() {
        return dbFieldName;
    }

    /**
     * Gets the value of fieldId
     *
     * @return the field id
     */
    public String getFieldId() {
        return fieldId;
    }

    /**
     * Sets the value of dataType
     *
     * @param dataType the new data type
     */
    public void setDataType(final String dataType) {
        this.dataType = dataType;
    }

    /**
     * Sets the value of dbFieldName
     *
     * @param dbFieldName the new db field name
     */
    public void setDbFieldName(final String dbFieldName) {
        this.dbFieldName = dbFieldName;
    }

    /**
     * Sets the value of fieldId
     *
     * @param fieldId the new field id
     */
    public void setFieldId(final String fieldId) {
        this.fieldId = fieldId;
    }
}
