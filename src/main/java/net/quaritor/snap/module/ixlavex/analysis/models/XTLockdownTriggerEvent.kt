package net.quaritor.snap.module.ixlavex.analysis.models

import com.google.gson.annotations.SerializedName

/**
 * Data class representing a lockdown type being applied or removed
 */
data class XTLockdownTriggerEvent(
    @SerializedName("t") val time: String,
    @SerializedName("uId") val userId: String,
    @SerializedName("lAvId") val appVersionId: String,
    // Applied or removed
    @SerializedName("lSt") val lockdownState: Int,
    @SerializedName("lTyp") val lockdownType: Int,
    @SerializedName("hId") val homeScreenId: String,
    // The event as the device reported it
    @SerializedName("evt") val event: String,
    @SerializedName("eTyp") val eventType: String
)
