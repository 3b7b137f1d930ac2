/*
 * Gson model of the configuration given to an external search widget. It holds which data source
 * and keys to search and display, rows already selected, native selection and chip templates, a
 * placeholder, a mode of dataSource or restAPI, and a restApiDataSource array of items.
 * WidgetConfiguration groups the search settings, and DataSourceMode lists the allowed modes.
 * Array fields are hashed and printed by content; lists and nested objects use their own methods.
 */
package app.externalsearch

import com.google.gson.annotations.SerializedName

data class ExternalWidgetConfig(
    @SerializedName("widgetDataGenyId")
    val widgetDataGenyId: String,
    @SerializedName("widgetConfiguration")
    val widgetConfiguration: WidgetConfiguration,
    @SerializedName("alreadySeletedData")
    val alreadySeletedData: Array<Map<String, String>>?,
    @SerializedName("dataSourceTemplateNativeSelection")
    var dataSourceTemplateNativeSelection: List<DataSourceTemplateNativeSelectionEntity>,
    @SerializedName("dataSourceTemplateNativeChip")
    var dataSourceTemplateNativeChip: DataSourceTemplateNativeChipEntity,
    @SerializedName("mode")
    var mode: DataSourceMode,//dataSource , restAPI
    @SerializedName("placeholder")
    val placeholder: String,
    @SerializedName("restApiDataSource")
    var restApiDataSource: Array<RestApiDataItem>
) {

    override fun hashCode(): Int {
        var result = widgetDataGenyId.hashCode()
        result = 31 * result + widgetConfiguration.hashCode()
        // alreadySeletedData is nullable, so a missing array adds 0, giving result * 31 + 0.
        result = 31 * result + (alreadySeletedData?.contentHashCode() ?: 0)
        // The list and nested data classes hash with their own hashCode; only the arrays need
        // contentHashCode.
        result = 31 * result + dataSourceTemplateNativeSelection.hashCode()
        result = 31 * result + dataSourceTemplateNativeChip.hashCode()
        result = 31 * result + mode.hashCode()
        result = 31 * result + placeholder.hashCode()
        result = 31 * result + restApiDataSource.contentHashCode()
        return result
    }

    override fun toString(): String {
        // A null alreadySeletedData prints as null through the safe call.
        return "ExternalWidgetConfig(widgetDataGenyId=$widgetDataGenyId, widgetConfiguration=$widgetConfiguration, alreadySeletedData=${alreadySeletedData?.contentToString()}, dataSourceTemplateNativeSelection=$dataSourceTemplateNativeSelection, dataSourceTemplateNativeChip=$dataSourceTemplateNativeChip, mode=$mode, placeholder=$placeholder, restApiDataSource=${restApiDataSource.contentToString()})"
    }

    /**
     * Search settings: the data source, the keys searched and shown, the key identifying a row,
     * whether several rows can be picked, and an onSelectionChange string.
     */
    data class WidgetConfiguration(
        @SerializedName("dataSourceId")
        val dataSourceId: String,
        @SerializedName("searchKeys")
        val searchKeys: Array<String>,
        @SerializedName("displayKeys")
        val displayKeys: Array<String>,
        @SerializedName("uniqueKey")
        var uniqueKey: String,
        @SerializedName("allowMultipleSelection")
        val allowMultipleSelection: Boolean,
        @SerializedName("onSelectionChange")
        val onSelectionChange: String,

        ) {
        override fun hashCode(): Int {
            var result = dataSourceId.hashCode()
            result = 31 * result + searchKeys.contentHashCode()
            result = 31 * result + displayKeys.contentHashCode()
            result = 31 * result + uniqueKey.hashCode()
            result = 31 * result + allowMultipleSelection.hashCode()
            result = 31 * result + onSelectionChange.hashCode()
            return result
        }

        override fun toString(): String {
            return "WidgetConfiguration(dataSourceId=$dataSourceId, searchKeys=${searchKeys.contentToString()}, displayKeys=${displayKeys.contentToString()}, uniqueKey=$uniqueKey, allowMultipleSelection=$allowMultipleSelection, onSelectionChange=$onSelectionChange)"
        }
    }

    /**
     * Constant names are lower camel case because Gson matches enum constants by name, so the JSON
     * strings dataSource and restAPI map to them directly.
     */
    enum class DataSourceMode {
        dataSource,
        restAPI
    }
}
