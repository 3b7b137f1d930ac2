package customfont

import com.google.gson.annotations.SerializedName

/*
* font file contains
* 1. fileName
* 2. path
* 3. status
 **/
data class CustomFontPresignedURLResponseFontFiles(
    @SerializedName("fileName")
    val fileName: String,
    @SerializedName("path")
    val path: String,
    @SerializedName("status")
    val status: Int,
)
