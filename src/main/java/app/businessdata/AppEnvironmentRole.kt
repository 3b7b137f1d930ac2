/*
 * Gson-mapped record of the role ids a user holds for one app in one environment, listed in
 * BusinessAppUserDataModel.environmentRoles.
 */
package app.businessdata

import com.google.gson.annotations.SerializedName

public data class AppEnvironmentRole(
    @SerializedName("appId")
    val appId: Int,
    @SerializedName("environmentId")
    val environmentId: Int,
    @SerializedName("roleIds")
    val roleIds: List<Int>
)
