package grouplist;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.form.Group;

/**
 * The groups handed back to the web app (as JSON): the whole selection when the screen closes, or
 * one group that was picked (selectionChange true) or unpicked.
 */
public class GroupListResult {
    @SerializedName("data")
    private final List<Group> data;
    @SerializedName("widgetDataGenyId")
    private final String widgetDataGenyId;
    @SerializedName("selectionChange")
    private final boolean selectionChange;

    public GroupListResult(List<Group> data, String widgetDataGenyId, boolean selectionChange) {
        this.data = data;
        this.widgetDataGenyId = widgetDataGenyId;
        this.selectionChange = selectionChange;
    }

    public List<Group> getData() {
        return data;
    }

    public String getWidgetDataGenyId() {
        return widgetDataGenyId;
    }

    public boolean isSelectionChange() {
        return selectionChange;
    }
}
