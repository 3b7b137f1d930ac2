/*
 * Gson-mapped update result holding a success flag and a nullable error, under lowercase JSON
 * keys.
 */
package app.miterex

import com.google.gson.annotations.SerializedName

data class UpdateMCInstanceToServerResponse(
    @SerializedName("isSuccess")
    val isSuccess: Boolean,
    @SerializedName("error")
    val error: UpdateMCInstanceToServerResponseError?,
)
