/*
 * Describes one face of a font family. Gson fills its private mutable fields from PascalCase JSON
 * keys, and callers read or replace each field through paired getters and setters.
 */
package font

import com.google.gson.annotations.SerializedName

data class FontFace (
    @SerializedName("FontName") private var fontName:String,
    @SerializedName("FontFiles") private var fontFiles:List<String>,
    @SerializedName("FontId") private var fontId:String,
    @SerializedName("FontStyle") private var fontStyle:String,
    @SerializedName("FontWeight") private var fontWeight:String,
    @SerializedName("IsPrimary") private var isPrimary:Boolean
    ) {

    fun getFiles() = fontFiles
    fun getId() = fontId
    fun getName() = fontName
    fun getStyle() = fontStyle
    fun getWeight() = fontWeight
    fun getPrimary() = isPrimary

    /**
     * Stores the given list reference itself rather than a copy, so later changes made to a
     * mutable list passed here show through this face.
     */
    fun setFiles(files: List<String>) { fontFiles = files }
    fun setId(id: String) { fontId = id }
    fun setName(name: String) { fontName = name }
    fun setStyle(style: String) { fontStyle = style }
    fun setWeight(weight: String) { fontWeight = weight }
    fun setPrimary(primary: Boolean) { isPrimary = primary }

    /**
     * Replaces the text a data class would generate, and labels the output FontFaces rather than
     * FontFace.
     */
    override fun toString(): String {
        return "FontFaces(fontName=$fontName, fontFiles=$fontFiles, fontId=$fontId, fontStyle=$fontStyle, fontWeight=$fontWeight, isPrimary=$isPrimary)"
    }
}
