/*
 * Pairs each lockdown kind with a numeric id and a name string; fromLockdownTypeId turns a stored
 * id back into its entry.
 */
package app.kiosk

enum class LockdownType(val lockdownTypeId: Int, val lockdownTypeName: String) {
    None(0, "None"),
    Speed(1, "Speed"),
    /**
     * The name string here is Kiosk, so enum name and lockdownTypeName differ for this entry.
     */
    Standard(2, "Kiosk"),
    PostAuthentication(3, "KioskPostAuth"),
    Cellular(4, "KioskCellular"),
    Battery(5, "KioskBattery"),
    Disconnected(6, "KioskDisconnect"),
    Geofence(7, "KioskGeofence"),
    ;

    companion object {
        /**
         * Id 0 and any unmatched id, e.g. 9 or -1, return None.
         */
        fun fromLockdownTypeId(id: Int): LockdownType {
            return when(id) {
                Speed.lockdownTypeId -> Speed
                Standard.lockdownTypeId -> Standard
                PostAuthentication.lockdownTypeId -> PostAuthentication
                Cellular.lockdownTypeId -> Cellular
                Battery.lockdownTypeId -> Battery
                Disconnected.lockdownTypeId -> Disconnected
                Geofence.lockdownTypeId -> Geofence
                else -> None
            }
        }
    }
}
