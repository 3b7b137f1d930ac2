package customfont

import com.google.gson.annotations.SerializedName

/*
* fontface contains
* 1. id  - fontId
* 2. fontWeight
* 3. timeStamp
* 4. fontfiles  - contains list of fontfiles
 **/
data class CustomFontPresignedURLResponseFontFaces(
    @SerializedName("id")
    val fontId: String,
    @SerializedName("fontWeight")
    val fontWeight: Int,
    @SerializedName("timeStamp")
    val timeStamp: String,
    @SerializedName("fontFiles")
    val fontFiles: List<CustomFontPresignedURLResponseFontFiles>,
)
