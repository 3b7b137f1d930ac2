package app.macro.model

import com.google.gson.annotations.SerializedName

/** The macro details sent to the web app as the result of getMCMacroDetails and of each lockdown refresh. */
data class MCMacroDetailsData(
    @SerializedName("data")
    val data: MCMacroDetails
)
