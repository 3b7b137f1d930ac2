/*
 * Gson-mapped request carrying an instance ID, a device ID and a device name, each of which may be
 * null.
 */
package app.miterex

import com.google.gson.annotations.SerializedName

data class UpdateMCInstanceToServerRequest(
    @SerializedName("McInstanceId")
    val mcInstanceId: String?,
    @SerializedName("McDeviceId")
    val mcDeviceId: String?,
    @SerializedName("McDeviceName")
    val mcDeviceName: String?,
)
