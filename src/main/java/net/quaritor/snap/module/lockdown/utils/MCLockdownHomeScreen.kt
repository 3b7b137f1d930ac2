/*
 * Holds one home screen as Gson reads it, with each property bound to its JSON key by
 * SerializedName. The category is read as a Long, the sub category as whatever Gson builds for an
 * untyped value or null, and the linked apps as a list of MCLockdownLinkedApp.
 */
package net.quaritor.snap.module.lockdown.utils

import com.google.gson.annotations.SerializedName

data class MCLockdownHomeScreen(
    @SerializedName("id")
    val homeScreenId: String,

    @SerializedName("dataGenyId")
    val dataGenyId: String,

    @SerializedName("name")
    val homeScreenName: String,

    @SerializedName("category")
    val homeScreenCategory: Long,

    @SerializedName("description")
    val homeScreenDescription: String,

    @SerializedName("subCategory")
    val homeScreenSubCategory: Any?,

    @SerializedName("linkedApps")
    val linkedApps: List<MCLockdownLinkedApp>
) {
    override fun toString(): String {
        return "MCLockdownHomeScreen(homeScreenId=$homeScreenId, dataGenyId=$dataGenyId, homeScreenName=$homeScreenName, homeScreenCategory=$homeScreenCategory, homeScreenDescription=$homeScreenDescription, homeScreenSubCategory=$homeScreenSubCategory, linkedApps=$linkedApps)"
    }
}
