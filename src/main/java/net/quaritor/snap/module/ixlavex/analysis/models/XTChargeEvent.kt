package net.quaritor.snap.module.ixlavex.analysis.models

import com.google.gson.annotations.SerializedName

/**
 * Data class representing the charging state reported by the device
 */
data class XTChargeEvent(
    @SerializedName("t") val time: String,
    @SerializedName("uId") val userId: String,
    @SerializedName("chg") val isCharging: Boolean?,
    @SerializedName("dck") val isDocked: Boolean?,
    // Battery level in percent
    @SerializedName("lvl") val level: Int?,
    @SerializedName("pSrc") val powerSource: Int?,
    @SerializedName("env") val environment: String,
    @SerializedName("eTyp") val eventType: String
)
