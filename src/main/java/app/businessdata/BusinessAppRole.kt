/*
 * Gson-mapped role, named and numbered, holding the app elements it grants;
 * BusinessAppRolePermissionInfo groups these per app.
 */
package app.businessdata

import com.google.gson.annotations.SerializedName

public data class BusinessAppRole(
    @SerializedName("roleId")
    val roleId: Int,
    @SerializedName("roleName")
    val roleName: String,
    @SerializedName("appElements")
    val appElements: List<BusinessAppElement>
)
