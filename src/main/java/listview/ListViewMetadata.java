package listview;

import java.util.ArrayList;
import java.util.List;

/**
 * A list-view control as the app package describes it (its widgets), and one row of a list built
 * from a stored record: the record id, whether it may be edited here, and its widget values.
 */
public class ListViewMetadata {
    private String recordId;
    private boolean editable;
    private List<WidgetListItem> widgets = new ArrayList<>();

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public List<WidgetListItem> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<WidgetListItem> widgets) {
        this.widgets = widgets;
    }
}
