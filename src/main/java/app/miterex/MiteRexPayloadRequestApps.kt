/*
 * Gson-mapped per-app entry for the batch request; because every field has a default, a
 * no-argument instance has status Active, counter 0 and null VersionInfo.
 */
package app.miterex

import com.google.gson.annotations.SerializedName

data class MiteRexPayloadRequestApps(
    @SerializedName("AppID")
    var appID: String = "", // App Guid
    @SerializedName("EnvironmentID")
    var environmentID: String = "", // Env Guid
    @SerializedName("VersionInfo")
    var versionInfo: String? = null,
    @SerializedName("Status")
    var status: String = "Active",
    @SerializedName("Counter")
    var counter: Int = 0
)
