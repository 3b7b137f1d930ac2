package customfont

import com.google.gson.annotations.SerializedName

/*
* payload object for customfont PresignedUrl response. It contains List of fontFaces.
 **/
data class CustomFontPresignedURLResponseData(
    @SerializedName("fontFaces")
    val fontFaces: List<CustomFontPresignedURLResponseFontFaces>,
)
