package app.kiosk

/**
 * The analytics and LiveView events the lockdown sends (their key), and the session attribute
 * names of the logged-in lockdown user.
 */
enum class LockdownEventType(val lockdownEventTypeId: String) {
    SCHEMA_EVENT("ldSchema"),
    APP_EVENT("ldApp"),
    CHARGE_EVENT("ldCharge"),
    LOGIN_EVENT("ldLogin"),
    LOGIN_FAIL_EVENT("ldLoginFail"),
    LOGOUT_EVENT("ldLogout"),
    LOCKDOWN_TYPE_EVENT("ldType"),
    LOCKDOWN_TYPE_EVENT_LV("ldTypeLV"),
    CURRENT_HOME_SCREEN_LV("ldHomeScreenLV"),
    USER_LOGIN_EVENT_LV("ldUserLoginLV"),
    USER_LOGOUT_EVENT_LV("ldUserLogoutLV"),
    USERNAME_TOPIC("ldUserName"),
    USER_GROUP_TOPIC("ldUserGroup"),
    ;
}
