/*
 * Holds one app linked to a home screen, bound by Gson to the JSON keys id, name and type, with
 * the type read as a Long.
 */
package net.quaritor.snap.module.lockdown.utils

import com.google.gson.annotations.SerializedName

data class MCLockdownLinkedApp(
    @SerializedName("id")
    val appPackageId: String,

    @SerializedName("name")
    val appName: String,

    @SerializedName("type")
    val appType: Long
) {
    override fun toString(): String {
        return "MCLockdownLinkedApp(appPackageId=$appPackageId, appName=$appName, appType=$appType)"
    }
}
