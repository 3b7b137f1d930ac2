package app.macro.model

import com.google.gson.annotations.SerializedName

/** The user signed in to the tenant on this device, as handed to the web app. */
data class SnapUserDetails(
    @SerializedName("userId")
    var userId: String? = "",
    @SerializedName("email")
    var email: String? = "",
    @SerializedName("firstName")
    var firstName: String? = "",
    @SerializedName("lastName")
    var lastName: String? = "",
    @SerializedName("userSysId")
    var userSysId: String? = "",
    @SerializedName("fullName")
    var fullName: String? = ""
)
