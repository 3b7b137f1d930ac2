/*
 * Holds one lockdown app description read from JSON: an id, a name, a version, a version name and
 * its home screens. Each field takes its constructor argument and carries the JSON key Gson maps
 * onto it.
 */
package net.quaritor.snap.module.lockdown.utils

import com.google.gson.annotations.SerializedName

class LockdownApp(
    lockdownAppId: String,
    lockdownAppName: String,
    lockdownAppVersion: String,
    lockdownAppVersionName: String,
    homeScreens: List<MCLockdownHomeScreen>
) {
    @SerializedName("id")
    val id: String = lockdownAppId

    @SerializedName("name")
    val name: String = lockdownAppName

    @SerializedName("version")
    val version: String = lockdownAppVersion

    @SerializedName("versionName")
    val versionName: String = lockdownAppVersionName

    @SerializedName("homeScreens")
    val homeScreens: List<MCLockdownHomeScreen> = homeScreens
}
