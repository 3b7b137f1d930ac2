package widgetvalue;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import app.form.Group;
import app.widget2.WidgetMetadata;

/** A group-list widget's data: the groups picked in its widgetValue. */
public class GroupListWidget extends WidgetMetadata {
    @SerializedName("widgetValue")
    private GroupList groupList = new GroupList();

    public GroupList getGroupList() {
        return groupList;
    }

    /** The groups of the widget's value. */
    public static class GroupList {
        @SerializedName("groups")
        private List<Group> groups = new ArrayList<>();

        public List<Group> getGroups() {
            return groups;
        }
    }
}
