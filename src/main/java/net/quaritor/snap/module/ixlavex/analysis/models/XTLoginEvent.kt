package net.quaritor.snap.module.ixlavex.analysis.models

import com.google.gson.annotations.SerializedName

/**
 * Data class representing a user login on the lockdown screen
 */
data class XTLoginEvent(
    @SerializedName("t") val time: String,
    @SerializedName("uId") val userId: String,
    @SerializedName("fName") val firstName: String,
    @SerializedName("lName") val lastName: String,
    @SerializedName("ugrp") val userGroup: String,
    @SerializedName("lMtd") val loginMethod: Int,
    @SerializedName("hId") val homeScreenId: String,
    @SerializedName("env") val environment: String,
    @SerializedName("eTyp") val eventType: String
)
