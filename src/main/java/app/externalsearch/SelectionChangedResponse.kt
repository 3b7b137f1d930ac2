/*
 * Holds a selection-change payload that Gson fills from JSON keys matching each property name.
 */
package app.externalsearch

import com.google.gson.annotations.SerializedName

data class SelectionChangedResponse(
    @SerializedName("widgetDataGenyId")
    val widgetDataGenyId: String,
    @SerializedName("data")
    val data: Map<String, String>,
    @SerializedName("isSelected")
    val isSelected: Boolean,
)
