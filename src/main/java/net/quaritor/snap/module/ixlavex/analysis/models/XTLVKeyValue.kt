package net.quaritor.snap.module.ixlavex.analysis.models

import com.google.gson.annotations.SerializedName

/**
 * One key/value pair of a LiveView event
 */
data class XTLVKeyValue(
    @SerializedName("key") val key: String,
    @SerializedName("value") val value: String
)
