/*
 * Gson-mapped request body pairing the maximum supported package version with one app to download.
 */
package app.miterex

import com.google.gson.annotations.SerializedName

data class DownloadMCLockdownAppRequest(
    @SerializedName("MaxSupportAppPackageVersion")
    var maxSupportAppPackageVersion: String,
    @SerializedName("App")
    var app: DownloadMCLockdownAppRequestApp
)
