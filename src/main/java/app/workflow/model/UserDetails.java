/*
 * Holds a user's name, email and initials as bound from the userDetails JSON object; each is null
 * when its key is absent, and initials are stored as sent rather than built from name.
 */
package app.workflow.model;

import com.google.gson.annotations.SerializedName;

public class UserDetails
{
    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("initials")
    private String initials;


    public String getEmail ( ) { return email; }

    public String getInitials ( ) { return initials; }

    public String getName ( ) { return name; }


    public void setEmail ( String email ) { this.email = email; }

    public void setInitials ( String initials ) { this.initials = initials; }

    public void setName ( String name ) { this.name = name; }
}
