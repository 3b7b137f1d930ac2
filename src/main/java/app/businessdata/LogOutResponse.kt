/*
 * Gson maps each JSON field by its SerializedName. message and data may be absent, so they are
 * nullable.
 */
package app.businessdata

import com.google.gson.annotations.SerializedName

/**
 * The answer of v1/device/logout.
 */
data class LogOutResponse(
    @SerializedName("isSuccess")
    val isSuccess: Boolean,
    @SerializedName("statusCode")
    val statusCode: Int,
    @SerializedName("message")
    val message: String?,
    @SerializedName("data")
    val data: LogOutData?
) {
    /**
     * Whether the server ended the sign-in.
     */
    data class LogOutData(
        @SerializedName("isLoggedOut")
        val isLoggedOut: Boolean
    )
}
