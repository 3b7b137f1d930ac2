/*
 * Gson-mapped download response holding the latest agent version, a nullable error under Error,
 * and app info under Data.
 */
package app.miterex

import apps.AppInfo
import com.google.gson.annotations.SerializedName
import net.quaritor.snap.model.ErrorResponse

data class DownloadMCLockdownAppResponse(
    @SerializedName("LatestAgentVersion")
    var latestAgentVersion: String,
    @SerializedName("Error")
    var enrollError: ErrorResponse?,
    @SerializedName("Data")
    var appInfo: AppInfo
)
