/*
 * Holds one font family's name and its faces, filled by Gson from the JSON keys FontFamily and
 * FontFaces.
 */
package font

import com.google.gson.annotations.SerializedName

data class FontDetails (
    @SerializedName("FontFamily") private val fontFamily: String,
    @SerializedName("FontFaces") private val fontFaces: List<FontFace>
) {
    fun getFaces() = fontFaces

    fun getFamilyName() = fontFamily
}
