/*
 * Gson-mapped view of an app element, carrying its order value and whether it is the default view.
 */
package app.businessdata

import com.google.gson.annotations.SerializedName

public data class BusinessAppViewInfo(
    @SerializedName("viewId")
    val viewId: String,
    @SerializedName("isDefault")
    val isDefault: Boolean,
    @SerializedName("order")
    val order: Int
)
