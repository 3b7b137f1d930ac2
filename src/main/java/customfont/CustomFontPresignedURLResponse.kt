package customfont

import com.google.gson.annotations.SerializedName

import net.quaritor.snap.model.ErrorResponse

/*
* response object for customfont PresignedUrl. It contains success, error, and response data.
 **/
data class CustomFontPresignedURLResponse(
    @SerializedName("isSuccess")
    val isSuccess: Boolean,
    @SerializedName("errorDetails")
    val errorDetails: ErrorResponse,
    @SerializedName("data")
    val data: CustomFontPresignedURLResponseData,
)
