package net.quaritor.snap.mcconnect.lockdown

import com.google.gson.annotations.SerializedName

/**
 * The user logged in on the lockdown screen, as reported by a LOCKDOWN_LOGIN_SUCCESS event and
 * stored per device.
 */
data class MCUserLoginData(
    @SerializedName("userId") val userId: String,
    @SerializedName("firstName") val firstName: String?,
    @SerializedName("lastName") val lastName: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("userGroup") val userGroup: String?,
    @SerializedName("idpType") val idpType: String?,
    @SerializedName("loginMethod") val loginMethod: Int,
    @SerializedName("userName") val userName: String?,
    @SerializedName("failureReason") val failureReason: String?
)
