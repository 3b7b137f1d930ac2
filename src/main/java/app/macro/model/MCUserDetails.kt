package app.macro.model

import com.google.gson.annotations.SerializedName

/** The lockdown user logged in on the MC managed device, as handed to the web app. */
data class MCUserDetails(
    @SerializedName("firstName")
    var firstName: String = "",
    @SerializedName("lastName")
    var lastName: String = "",
    @SerializedName("userName")
    var userName: String = "",
    @SerializedName("email")
    var email: String = ""
)
