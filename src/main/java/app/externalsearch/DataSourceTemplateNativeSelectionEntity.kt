/*
 * Gson model pairing a selection label with the name of the field that supplies its value.
 */
package app.externalsearch

import com.google.gson.annotations.SerializedName

data class DataSourceTemplateNativeSelectionEntity(
    @SerializedName("label")
    val label: String,
    @SerializedName("valueField")
    val valueField: String
) {
    override fun hashCode(): Int {
        // Mixes label and valueField with the 31 multiplier used throughout these models.
        var result = label.hashCode()
        result = 31 * result + valueField.hashCode()
        return result
    }

    override fun toString(): String {
        return "DataSourceTemplateNativeSelectionEntity(label=$label, valueField=$valueField)"
    }
}
