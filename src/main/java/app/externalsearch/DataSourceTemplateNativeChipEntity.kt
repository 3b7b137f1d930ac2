/*
 * Gson model of a chip template: a format string, its placeholders array and a single placeholder.
 */
package app.externalsearch

import com.google.gson.annotations.SerializedName

data class DataSourceTemplateNativeChipEntity(
    @SerializedName("format")
    val format: String,
    @SerializedName("placeholders")
    val placeholders: Array<String>,
    @SerializedName("placeholder")
    val placeholder: String
) {
    override fun hashCode(): Int {
        var result = format.hashCode()
        // Arrays hash by identity, so contentHashCode makes placeholder arrays with equal contents
        // hash alike.
        result = 31 * result + placeholders.contentHashCode()
        result = 31 * result + placeholder.hashCode()
        return result
    }

    override fun toString(): String {
        return "DataSourceTemplateNativeChipEntity(format=$format, placeholders=${placeholders.contentToString()}, placeholder=$placeholder)"
    }
}
