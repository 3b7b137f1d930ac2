/*
 * Gson-mapped holder for one RadioOption read from the JSON key value; getValue and getRadio both
 * return that same field.
 */
package app.form2;

import com.google.gson.annotations.SerializedName;

import app.radio.RadioOption;

public class FormRadioValue {

    @SerializedName("value")
    private RadioOption value;

    public RadioOption getValue() {
        return value;
    }

    public RadioOption getRadio() {
        return value;
    }

    public void setValue(RadioOption value) {
        this.value = value;
    }
}
