package app.listcontrol.dto;

import com.google.gson.annotations.SerializedName;

/**
 * This class Hold the fields for table and Schema
 */
public class ListTable {

    /**
     * Gson matches these capitalized keys case-sensitively, so each value must match the payload
     * exactly.
     */
    @SerializedName("TableId")
    private String tableId;
    @SerializedName("TableName")
    private String tableName;
    /**
     * Null when the table entry has no Schema key, so callers must check before calling getFields.
     */
    @SerializedName("Schema")
    private ListSchema schema;

    /**
     * Gets the value of listTableName
     *
     * @return listTableName the list table name
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Gets the value of schema
     *
     * @return schema the schema
     */
    public ListSchema getSchema() {
        return schema;
    }

    /**
     * Gets the value of listTableId
     *
     * @return listTableId the list table id
     */
    public String getTableId() {
        return tableId;
    }

    /**
     * Sets the value of listTableName
     *
     * @param lisTableName the new list table name
     */
    public void setTableName(final String lisTableName) {
        this.tableName = lisTableName;
    }

    /**
     * Sets the value of listSchema
     *
     * @param listSchema the new schema
     */
    public void setSchema(final ListSchema listSchema) {
        this.schema = listSchema;
    }

    /**
     * Sets the value of listTableId
     *
     * @param listTableId the new table id
     */
    public void setTableId(final String listTableId) {
        this.tableId = listTableId;
    }
}
