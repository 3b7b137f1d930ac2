package app.kiosk

/**
 * State of a lockdown type or home screen as sent in lockdown events.
 */
enum class LockdownState(val stateId: Int, val stateName: String) {
    APPLIED(1, "Applied"),
    REMOVED(0, "Removed"),
    ;
}
