package app.widgetvalue;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import app.form.FormUserValue;

/**
 * The value of a user-list widget: the users picked in it.
 */
public class WidgetValue {
    @SerializedName("users")
    private List<FormUserValue> users = new ArrayList<>();

    public List<FormUserValue> getUsers() {
        return users;
    }

    public void setUsers(List<FormUserValue> users) {
        this.users = users;
    }
}
