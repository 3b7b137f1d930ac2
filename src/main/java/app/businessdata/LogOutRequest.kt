package app.businessdata

import com.google.gson.annotations.SerializedName

/**
 * The body of v1/device/logout: the user access token whose sign-in ends.
 */
class LogOutRequest {
    @SerializedName("AccessToken")
    var accessToken: String? = null
}
