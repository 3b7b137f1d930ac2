package app.listcontrol.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class hold the list of schema field
 */
public class ListSchema {

    /**
     * Null when the schema JSON has no Fields key. Each SchemaField pairs a field id with its
     * database field name.
     */
    @SerializedName("Fields")
    private List<SchemaField> fields;

    /**
     * Gets the value of fields
     *
     * @return the fields
     */
    public List<SchemaField> getFields() {
        return fields;
    }

    /**
     * Sets the value of fields
     *
     * @param schemaFields the new schema fields
     */
    public void setFields(final List<SchemaField> schemaFields) {
        this.fields = schemaFields;
    }
}
