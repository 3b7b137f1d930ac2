/*
 * Gson fills this class from JSON by the @SerializedName field names; the Kotlin defaults apply
 * only when the class is built from code.
 */
package app.businessdata

import com.google.gson.annotations.SerializedName
import net.quaritor.snap.model.ErrorResponse

data class BusinessUserDetailResponse(
    @SerializedName("data")
    val data: BusinessAppUserDataModel,
    @SerializedName("isSuccess")
    var isSuccess: Boolean = false,
    @SerializedName("message")
    val message: String,
    @SerializedName("statusCode")
    val statusCode: Int = -1,
    @SerializedName("errorDetails")
    var errorDetails: ErrorResponse
)
