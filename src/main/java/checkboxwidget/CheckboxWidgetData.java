package checkboxwidget;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import app.radio.RadioOption;
import app.widget2.WidgetMetadata;

/** A checkbox widget's data: the checked items (id, value, data geny) of its widgetValue. */
public class CheckboxWidgetData extends WidgetMetadata {
    @SerializedName("widgetValue")
    private CheckedItems data = new CheckedItems();

    public CheckedItems getData() {
        return data;
    }

    /** The checked items of the widget's value. */
    public static class CheckedItems {
        @SerializedName("items")
        private List<RadioOption> items = new ArrayList<>();

        public List<RadioOption> getItems() {
            return items;
        }
    }
}
