/*
 * Holds the string keys for analytics data fields as inlined const vals in a companion object, so
 * callers write AnalyticsKeys.X without an instance.
 */
package app.analytics

class AnalyticsKeys {
    companion object {
        const val APP_DATA = "appData"

        /**
         * This group of keys is spelled in PascalCase.
         */
        const val ID = "Id"
        const val TIMESTAMP = "Timestamp"
        const val EVENT_VALUE = "EventValue"
        const val USER_R_ID = "UserRId"
        const val FIRST_NAME = "FirstName"
        const val LAST_NAME = "LastName"
        const val EMAIL = "Email"
        const val USER_NAME = "UserName"
        const val EVENT_TYPE = "EventType"
        const val LOGIN_METHOD = "LoginMethod"
        const val GROUP_NAME = "GroupName"
        const val IDP_TYPE = "IdpType"
        const val FAILURE_REASON = "FailureReason"
        const val IS_CHARGING = "IsCharging"
        const val LEVEL = "Level"
        const val IS_DOCKED = "IsDocked"
        const val POWER_SOURCE = "PowerSource"

        /**
         * The keys from here down start lowercase, so they form a separate naming set from the
         * PascalCase group above.
         */
        const val E_NAME = "eName"
        const val E_STATE = "eState"
        const val NAME = "name"
        const val USER_GROUP_CODE = "ugrp"
        const val AUTH = "auth"
        const val H_NAME = "hName"
        const val H_STATE = "hState"
        const val KEY = "key"
        const val VALUE = "value"
    }
}
