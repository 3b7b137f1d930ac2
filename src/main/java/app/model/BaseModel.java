package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import app.widget2.WidgetMetadata;

/**
 * A list-based widget (dropdown, dynamic dropdown, barcode ...) whose value is a list of items.
 */
public class BaseModel extends WidgetMetadata {
    @SerializedName("widgetValue")
    private ListData data = new ListData();

    public ListData getData() {
        return data;
    }

    /** The items of the widget's value. */
    public static class ListData {
        @SerializedName("items")
        private List<ListItem> items = new ArrayList<>();

        public List<ListItem> getItems() {
            return items;
        }
    }
}
