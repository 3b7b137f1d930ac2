package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * One item of a list-based widget (dropdown, barcode list ...): its id and its value.
 */
public class ListItem {
    @SerializedName("id")
    private String id;

    @SerializedName("value")
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
