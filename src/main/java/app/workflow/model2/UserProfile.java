/*
 * Holds a user's system id, first and last name and email as Gson maps them from JSON.
 */
package app.workflow.model2;

import com.google.gson.annotations.SerializedName;

public class UserProfile {
    public static final String USER_SYS_ID = "userSysId";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String EMAIL = "email";
    @SerializedName("userSysId")
    private String userSysId;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("email")
    private String email;

    public String getEmail() {
        return this.email;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getUserSysId() {
        return this.userSysId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUserSysId(String userSysId) {
        this.userSysId = userSysId;
    }
}
