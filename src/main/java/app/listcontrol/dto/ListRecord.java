package app.listcontrol.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class hold the fields and record for the List
 */
public class ListRecord {

    /**
     * Null when the JSON has no Fields key, so callers must check before iterating.
     */
    @SerializedName("Fields")
    private List<ListFieldDescriptor> fields;
    @SerializedName("RecordId")
    private String recordId;

    /**
     * Gets the value of fields
     *
     * @return the fields
     */
    public List<ListFieldDescriptor> getFields() {
        return fields;
    }

    /**
     * Gets the value of recordId
     *
     * @return the record id
     */
    public String getRecordId() {
        return recordId;
    }

    /**
     * Sets the value of fields
     *
     * @param listFields the new list fields
     */
    public void setFields(final List<ListFieldDescriptor> listFields) {
        // Keeps the given list itself, so later changes to that list show through getFields.
        this.fields = listFields;
    }

    /**
     * Sets the value of recordId
     *
     * @param listRecordId the new list record id
     */
    public void setRecordId(final String listRecordId) {
        this.recordId = listRecordId;
    }
}
