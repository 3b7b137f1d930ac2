/*
 * Gson model that maps the "users" JSON key to a HamburgerMenuRole.
 */
package net.quaritor.snap.module.cordova.hamburger.models

import com.google.gson.annotations.SerializedName

class HamburgerMenuVisibilityRules(
    @SerializedName("users")
    val user: HamburgerMenuRole
)
