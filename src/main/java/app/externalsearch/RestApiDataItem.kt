/*
 * Gson model of one REST API item: an id, display text and an untyped value.
 */
package app.externalsearch

import com.google.gson.annotations.SerializedName

data class RestApiDataItem(
    @SerializedName("id")
    val id: String,
    @SerializedName("value")
    val value: Any,
    @SerializedName("text")
    val text: String
) {
    override fun hashCode(): Int {
        var result = id.hashCode()
        // value is typed Any, so its hash depends on the runtime type Gson produced for it.
        result = 31 * result + value.hashCode()
        result = 31 * result + text.hashCode()
        return result
    }

    override fun toString(): String {
        return "RestApiDataItem(id=$id, value=$value, text=$text)"
    }
}
