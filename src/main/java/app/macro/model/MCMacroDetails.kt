package app.macro.model

import com.google.gson.annotations.SerializedName

/** Every macro value of the device, its users and the app, as handed to the web app. */
data class MCMacroDetails(
    @SerializedName("mcUserLoginData")
    var mcUserLoginData: MCUserDetails = MCUserDetails(),
    @SerializedName("mcDeviceDetails")
    var mcDeviceDetails: MCDeviceDetails = MCDeviceDetails(),
    @SerializedName("mcCustomAttributes")
    var mcCustomAttributes: MutableMap<String, Any> = mutableMapOf(),
    @SerializedName("snapVariables")
    var snapVariables: String = "",
    @SerializedName("snapUserDetails")
    var snapUserDetails: SnapUserDetails = SnapUserDetails(),
    @SerializedName("plainTextCredentials")
    var plainTextCredentials: SnapDeviceDetails = SnapDeviceDetails()
)
