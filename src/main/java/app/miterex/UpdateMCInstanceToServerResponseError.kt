/*
 * Gson-mapped error detail, read from the Code and Message JSON keys.
 */
package app.miterex

import com.google.gson.annotations.SerializedName

data class UpdateMCInstanceToServerResponseError(
    @SerializedName("Code")
    val code: Int,
    @SerializedName("Message")
    val message: String,
)
