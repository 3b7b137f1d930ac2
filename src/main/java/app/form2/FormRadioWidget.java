/*
 * Extends WidgetMetadata with a radio value that Gson reads from the widgetValue key as a
 * FormRadioValue, which wraps the RadioOption.
 */
package app.form2;

import com.google.gson.annotations.SerializedName;

import app.widget2.WidgetMetadata;

public class FormRadioWidget extends WidgetMetadata {

    @SerializedName("widgetValue")
    private FormRadioValue widgetValue;

    public FormRadioValue getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(FormRadioValue formRadioValue) {
        this.widgetValue = formRadioValue;
    }
}
