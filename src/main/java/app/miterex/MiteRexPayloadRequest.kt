/*
 * Gson-mapped batch request whose defaults let it start empty and take appended app entries.
 */
package app.miterex

import com.google.gson.annotations.SerializedName

data class MiteRexPayloadRequest(
    @SerializedName("MaxSupportAppPackageVersion")
    var maxSupportAppPackageVersion: String = "",
    @SerializedName("Apps")
    var apps: MutableList<MiteRexPayloadRequestApps> = mutableListOf()
)
