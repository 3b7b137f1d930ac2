package grouplist;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.form.Group;

/** The server's answer to a group search: the envelope of UserListResponse with groups as data. */
public class GroupListResponse {
    @SerializedName("isSuccess")
    private boolean success;
    @SerializedName("statusCode")
    private int statusCode;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private List<Group> groups;

    public boolean isSuccess() {
        return success;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<Group> getGroups() {
        return groups;
    }
}
