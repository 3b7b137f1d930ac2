package net.quaritor.snap.module.ixlavex.analysis.models

import com.google.gson.annotations.SerializedName

/**
 * Data class representing the event of an app of the lockdown schema coming to the foreground
 */
data class XTAppEvent(
    @SerializedName("t") val time: String,
    // Package ID of the app
    @SerializedName("pId") val packageId: String,
    // Active home screen ID
    @SerializedName("hId") val homeScreenId: String,
    // Environment or app version ID of the lockdown app
    @SerializedName("env") val environment: String?,
    // App type of the app in the lockdown schema
    @SerializedName("atyp") val appType: Int,
    @SerializedName("uId") val userId: String,
    @SerializedName("eTyp") val eventType: String
)
