/*
 * Gson model of an external selection result: the chosen rows as string maps, plus whether the
 * data changed or the user cancelled.
 */
package app.externalsearch

import com.google.gson.annotations.SerializedName

data class DataSourceResponse(

    @SerializedName("widgetDataGenyId")
    val widgetDataGenyId: String,
    @SerializedName("selectedData")
    val selectedData: Array<Map<String, String>>,
    @SerializedName("isDataChanged")
    val dataChanged: Boolean,
    @SerializedName("isCancelled")
    val cancelled: Boolean
) {
    override fun toString(): String {
        // contentToString prints each map in the array instead of the array's identity.
        return "DataSourceResponse(widgetDataGenyId=$widgetDataGenyId, selectedData=${selectedData.contentToString()}, isDataChanged=$dataChanged, isCancelled=$cancelled)"
    }
}
