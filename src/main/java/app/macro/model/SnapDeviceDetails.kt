package app.macro.model

import com.google.gson.annotations.SerializedName

/** The plain-text user name and device name stored for the tenant's device. */
data class SnapDeviceDetails(
    @SerializedName("username")
    var username: String? = null,
    @SerializedName("deviceName")
    var deviceName: String? = null
)
