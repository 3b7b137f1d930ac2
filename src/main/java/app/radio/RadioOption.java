package app.radio;

import com.google.gson.annotations.SerializedName;

/**
 * The option chosen in a radio widget: its id, its value and its data geny.
 */
public class RadioOption {
    @SerializedName("id")
    private String id;

    @SerializedName("value")
    private String value;

    @SerializedName("dataGeny")
    private String dataGeny;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDataGeny() {
        return dataGeny;
    }

    public void setDataGeny(String dataGeny) {
        this.dataGeny = dataGeny;
    }
}
