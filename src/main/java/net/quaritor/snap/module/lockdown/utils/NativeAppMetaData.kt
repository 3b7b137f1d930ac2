package net.quaritor.snap.module.lockdown.utils

import com.google.gson.annotations.SerializedName

/**
 * An app the lockdown home screen can show: its package and its label and icon.
 */
class NativeAppMetaData(
    packageName: String,
    @SerializedName("appMetaInfo")
    val appMetaInfo: AppMetaInfo
) {
    @SerializedName("package")
    val `package`: String = packageName
}
