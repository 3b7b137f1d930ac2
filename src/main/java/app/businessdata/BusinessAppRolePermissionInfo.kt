/*
 * Gson-mapped roles for one app, read from the appsRoles list of BusinessAppUserDataModel.
 */
package app.businessdata

import com.google.gson.annotations.SerializedName

public data class BusinessAppRolePermissionInfo(
    @SerializedName("appId")
    val appId: String,
    @SerializedName("userRoles")
    val userRoles: List<BusinessAppRole>
)
