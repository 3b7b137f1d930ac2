/*
 * Adds a nullable Boolean flag under preserveLastSubmittedValue to WidgetBase; as a wrapper type
 * it stays null when the JSON omits the key, which is distinct from false.
 */
package net.quaritor.snap.model.multiformdata;

import com.google.gson.annotations.SerializedName;

public class PreserveLastValueWidget extends WidgetBase{
    @SerializedName("preserveLastSubmittedValue")
    private Boolean preserveLastSubmittedValue;

    public Boolean getPreserveLastSubmittedValue() {
        return preserveLastSubmittedValue;
    }

    public void setPreserveLastSubmittedValue(Boolean preserveLastSubmittedValue) {
        this.preserveLastSubmittedValue = preserveLastSubmittedValue;
    }
}
