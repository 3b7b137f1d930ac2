/*
 * Pairs login methods with integer ids; fromLoginIdType returns None for -1 and any unmatched id,
 * e.g. 2.
 */
package app.kiosk

/**
 * loginName is a var, so a change to it shows in every use of that entry.
 */
enum class LoginIdType(val loginIdType: Int, var loginName: String) {
    None(-1,"None"),
    USER_CREDENTIALS(0,"Password"),
    NFC(1,"NFC"),
    ;

    companion object {
        fun fromLoginIdType(id: Int): LoginIdType {
            return when (id) {
                USER_CREDENTIALS.loginIdType -> USER_CREDENTIALS
                NFC.loginIdType -> NFC
                else -> None
            }
        }
    }
}
