/*
 * Gson maps the JSON keys label and iconUrl onto these two nullable strings.
 */
package net.quaritor.snap.module.lockdown.utils

import com.google.gson.annotations.SerializedName

data class AppMetaInfo(

    @SerializedName("label")
    val label: String?,
    @SerializedName("iconUrl")
    val iconUrl: String?,
)
