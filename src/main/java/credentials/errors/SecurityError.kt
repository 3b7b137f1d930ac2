package credentials.errors

import androidx.credentials.exceptions.domerrors.DomError

/**
 * The TYPE string is passed to the base type and identifies this error.
 */
class SecurityError : DomError(TYPE) {
    companion object {
        // Typed error code for when the request cannot be fulfilled due to a security error.
        const val TYPE = "androidx.credentials.TYPE_SECURITY_ERROR"
    }
}
