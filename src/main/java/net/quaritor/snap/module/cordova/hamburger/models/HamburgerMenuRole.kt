/*
 * Gson model that maps the "roles" JSON array to integer role ids.
 */
package net.quaritor.snap.module.cordova.hamburger.models

import com.google.gson.annotations.SerializedName

class HamburgerMenuRole(
    @SerializedName("roles")
    val roleIds: List<Int>
)
