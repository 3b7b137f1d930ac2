/*
 * Maps the Default JSON entry onto an IdentityDefault object, which stays null when that entry is
 * absent.
 */
package app.aws;

import com.google.gson.annotations.SerializedName;

public class IdentityManager {

    @SerializedName("Default")
    private IdentityDefault identityDefault;

    public IdentityDefault getIdentityDefault() {
        return identityDefault;
    }

    public void setIdentityDefault(IdentityDefault identityDefault) {
        this.identityDefault = identityDefault;
    }
}
