package app.kiosk

/**
 * Type of an app linked on a lockdown home screen, as the lockdown schema and its actions give
 * it ("typeId"), and as lockdown app events report it. RETURNHOMESCREEN reports the return to the
 * lockdown home screen.
 */
enum class AppType(val appTypeId: Int) {
    MOBICONTROL_OR_APPSTORE(0),
    SNAP(1),
    CUSTOM(2),
    RETURNHOMESCREEN(3),
    ;
}
