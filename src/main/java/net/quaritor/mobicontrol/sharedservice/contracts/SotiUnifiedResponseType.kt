package net.quaritor.mobicontrol.sharedservice.contracts

/**
 * The "type" of an event the shared service sends to a registered SotiEventListener.
 */
enum class SotiUnifiedResponseType {
    NOTIFICATION_POSTED,
    NOTIFICATION_REMOVED,
    LOCKDOWN_REFRESH,
    PACKAGE_STATUS,
}
