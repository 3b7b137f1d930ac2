package credentials.errors

import androidx.credentials.exceptions.domerrors.DomError

/**
 * The TYPE string is passed to the base type and identifies this error.
 */
class SyntaxError : DomError(TYPE) {
    companion object {
        // Typed error code for when the request cannot be fulfilled due to incorrect parameters.
        const val TYPE = "androidx.credentials.TYPE_SYNTAX_ERROR"
    }
}
