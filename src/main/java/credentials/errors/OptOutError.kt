package credentials.errors

import androidx.credentials.exceptions.domerrors.DomError

/**
 * The TYPE string is passed to the base type and identifies this error.
 */
class OptOutError : DomError(TYPE) {
    companion object {
        // Typed error code for when the user has opted out.
        const val TYPE = "androidx.credentials.TYPE_OPT_OUT_ERROR"
    }
}
