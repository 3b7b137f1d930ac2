package net.quaritor.snap.module.ixlavex.analysis.models

import com.google.gson.annotations.SerializedName

/**
 * Data class representing a user logout on the lockdown screen
 */
data class XTLogoutEvent(
    @SerializedName("t") val time: String,
    @SerializedName("uId") val userId: String,
    @SerializedName("hId") val homeScreenId: String,
    @SerializedName("env") val environment: String,
    @SerializedName("eTyp") val eventType: String
)
