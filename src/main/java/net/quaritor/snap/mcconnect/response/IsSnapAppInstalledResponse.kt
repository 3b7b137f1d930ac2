/*
 * Tells the MC agent whether the Snap agent is enrolled and a Snap app is installed, with an
 * optional error.
 */
package net.quaritor.snap.mcconnect.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class IsSnapAppInstalledResponse(
    var isSnapAgentEnrolled: Boolean = false,
    var isSnapAppInstalled: Boolean = false,
    var error: AIDLResponseError? = null
) : Parcelable
