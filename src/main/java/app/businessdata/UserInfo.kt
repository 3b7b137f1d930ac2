package app.businessdata

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user's profile, as sent in the user details response (userInfo). UserInfoDaoHelper
 * stores userName as the user's email and email as the user's sys id.
 **/
data class UserInfo(
    @SerializedName("userId")
    val id: Int,
    @SerializedName("emailId")
    val userName: String?,
    @SerializedName("firstName")
    val firstName: String?,
    @SerializedName("lastName")
    val lastName: String?,
    @SerializedName("sysId")
    val email: String?
)
