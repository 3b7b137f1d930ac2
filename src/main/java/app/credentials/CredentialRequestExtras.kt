package app.credentials

import android.content.Context
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle

import androidx.annotation.RequiresApi
import androidx.annotation.RestrictTo

import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.R

/**
 * The extra values associated with a [CreateCredentialRequest].
 */
@RequiresApi(Build.VERSION_CODES.M)
class CredentialRequestExtras {
    companion object {
        /**
         * Returns the extra values generated from the [CreateCredentialRequest] with display info included.
         *
         * @param request The request to be sent to the provider.
         * @param context The context to parse the display information from.
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        @RestrictTo(RestrictTo.Scope.LIBRARY)
        @JvmStatic
        public fun withDisplayInfo(
            request: CreateCredentialRequest,
            context: Context
        ): Bundle {
            // The display info is nested under its own key inside this credential data bundle, and
            // that bundle is what gets returned.
            val bundle = request.credentialData
            val bundleWithDisplayInfo = request.displayInfo.toBundle()

            // The icon is chosen by request subtype. Any type other than password or public key
            // gets the generic sign-in icon.
            bundleWithDisplayInfo.putParcelable(
                "androidx.credentials.BUNDLE_KEY_CREDENTIAL_TYPE_ICON",
                Icon.createWithResource(
                    context,
                    when (request) {
                        is CreatePasswordRequest -> {
                            R.drawable.ic_password
                        }

                        is CreatePublicKeyCredentialRequest -> {
                            R.drawable.ic_passkey
                        }

                        else -> {
                            R.drawable.ic_other_sign_in
                        }
                    }
                ))

            // This nesting happens after the icon is set, so the stored display info already holds
            // the icon.
            bundle.putBundle(
                "androidx.credentials.BUNDLE_KEY_REQUEST_DISPLAY_INFO",
                bundleWithDisplayInfo
            )

            return bundle
        }
    }
}
