package app.businessdata

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user's profile, as sent in the user details response
 **/
data class UserInfo(
    @SerializedName("id")
    val id: Int,
    @SerializedName("userName")
    val userName: String?,
    @SerializedName("firstName")
    val firstName: String?,
    @SerializedName("lastName")
    val lastName: String?,
    @SerializedName("email")
    val email: String?
)
