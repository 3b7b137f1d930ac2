package credentials.errors

import androidx.credentials.exceptions.domerrors.DomError

/**
 * The TYPE string is passed to the base type and identifies this error.
 */
class QuotaExceededError : DomError(TYPE) {
    companion object {
        // Typed error code for when the maximum request threshold has been met.
        const val TYPE = "androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR"
    }
}
