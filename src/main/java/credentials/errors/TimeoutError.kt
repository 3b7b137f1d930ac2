package credentials.errors

import androidx.credentials.exceptions.domerrors.DomError

/**
 * The TYPE string is passed to the base type and identifies this error.
 */
class TimeoutError : DomError(TYPE) {
    companion object {
        // Typed error code for when a requested operation did not finish within the timeout.
        const val TYPE = "androidx.credentials.TYPE_TIMEOUT_ERROR"
    }
}
