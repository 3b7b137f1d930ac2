package app.businessdata

import com.google.gson.annotations.SerializedName

/**
 * The current user's information together with the user's app and environment roles
 **/
public data class BusinessAppUserDataModel(
    @SerializedName("userInfo")
    val userInfo: UserInfo,
    @SerializedName("appsRoles")
    val rolePermissions: List<BusinessAppRolePermissionInfo>,
    @SerializedName("appEnvironmentRoles")
    val environmentRoles: List<AppEnvironmentRole>
)
