/*
 * Gson-mapped app entry whose Kotlin names differ from its JSON keys, such as appGuid under AppID.
 */
package app.miterex

import com.google.gson.annotations.SerializedName

data class DownloadMCLockdownAppRequestApp(
    @SerializedName("AppID")
    var appGuid: String,
    @SerializedName("EnvironmentID")
    var environmentGuid: String,
    @SerializedName("VersionInfo")
    var versionInfo: String
)
