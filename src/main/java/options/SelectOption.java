package options;

import com.google.gson.annotations.SerializedName;

/** One chosen option of a dropdown widget as the workflow server takes it: its id and value. */
public class SelectOption {
    @SerializedName("id")
    private String id;
    @SerializedName("value")
    private String value;

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
