/*
 * Gson model of a search response: a search id, an integer status and the result rows as string
 * maps.
 */
package app.externalsearch

import com.google.gson.annotations.SerializedName

data class SearchResults(
    @SerializedName("searchId")
    val searchId: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("data")
    val data: Array<Map<String, String>>
) {
    override fun hashCode(): Int {
        var result = searchId.hashCode()
        result = 31 * result + status.hashCode()
        // data is an array, so contentHashCode makes equal rows hash alike.
        result = 31 * result + data.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "SearchResults(searchId=$searchId, status=$status, data=${data.contentToString()})"
    }
}
