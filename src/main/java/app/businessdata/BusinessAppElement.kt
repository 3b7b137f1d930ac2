/*
 * Gson-mapped entity inside a role, with its type, permission strings and views; viewsInfo stays
 * null when the JSON omits it.
 */
package app.businessdata

import com.google.gson.annotations.SerializedName

public data class BusinessAppElement(
    @SerializedName("entityId")
    val entityId: String,
    @SerializedName("entityType")
    val entityType: Int,
    @SerializedName("permissions")
    val permissions: List<String>,
    @SerializedName("viewsInfo")
    val viewsInfo: List<BusinessAppViewInfo>?
)
