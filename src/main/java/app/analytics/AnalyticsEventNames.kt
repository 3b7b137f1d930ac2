/*
 * Holds the display names and descriptions for an analytics schema, its events and its fields as
 * compile-time string constants in a companion object, so callers read them as
 * AnalyticsEventNames.X without creating an instance. Each entry is a NAME constant paired with a
 * DESCRIPTION constant. Because they are const val, each value is inlined where it is used, so
 * changing one takes effect only after its callers are recompiled.
 */
package app.analytics

class AnalyticsEventNames {
    companion object {
        /**
         * The schema pair comes first, and every entry below follows the same NAME and DESCRIPTION
         * pairing.
         */
        const val SCHEMA_NAME = "Snap Lockdown app schema"
        const val SCHEMA_DESCRIPTION =
            "While Lockdown app is installed or updated"

        const val LOGIN_EVENT_NAME = "Login Event"
        const val LOGIN_EVENT_DESCRIPTION = "While IDP login event occurred"

        const val LOGOUT_EVENT_NAME = "Logout Event"
        const val LOGOUT_EVENT_DESCRIPTION = "While IDP logout event occurred"

        const val LOGIN_FAILURE_NAME = "Login Failure"
        const val LOGIN_FAILURE_DESCRIPTION =
            "While IDP login failure event occurred"

        const val APP_EVENT_NAME = "App Event"
        const val APP_EVENT_DESCRIPTION = "While app event occurred"

        /**
         * These strings only label events, so matching by name depends on exact spelling and case.
         */
        const val LOCKDOWN_TRIGGER_NAME = "Lockdown Trigger"
        const val LOCKDOWN_TRIGGER_DESCRIPTION =
            "While Lockdown occurred"

        const val CHARGE_NAME = "Charge"
        const val CHARGE_DESCRIPTION =
            "Device charge event"

        const val USER_NAME_NAME = "User Name"
        const val USER_NAME_DESCRIPTION =
            ""

        const val USER_GROUP_NAME = "User Group"
        const val USER_GROUP_DESCRIPTION =
            ""

        const val HOME_SCREEN_NAME = "Home Screen"
        const val HOME_SCREEN_DESCRIPTION =
            ""

        const val LOCKDOWN_EVENT_NAME = "Lockdown Event"
        const val LOCKDOWN_EVENT_DESCRIPTION =
            ""

        /**
         * "Login" and "Logout" are different strings from "Login Event" and "Logout Event", so
         * anything matching by name treats them as separate entries.
         */
        const val LOGIN_NAME = "Login"
        const val LOGIN_DESCRIPTION =
            ""

        const val LOGOUT_NAME = "Logout"
        const val LOGOUT_DESCRIPTION =
            ""
    }
}
