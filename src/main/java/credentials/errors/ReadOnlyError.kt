package credentials.errors

import androidx.credentials.exceptions.domerrors.DomError

/**
 * The TYPE string is passed to the base type and identifies this error.
 */
class ReadOnlyError : DomError(TYPE) {
    companion object {
        // Typed error code for when the request cannot be fulfilled due to write operations
        // requiring to be performed on a read-only provider.
        const val TYPE = "androidx.credentials.TYPE_READ_ONLY_ERROR"
    }
}
