/*
 * Tells the MC agent whether the Snap agent is enrolled and lockdown is applied, with an optional
 * error.
 */
package net.quaritor.snap.mcconnect.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class IsMCLockdownAppliedResponse(
    var isSnapAgentEnrolled: Boolean = false,
    var isLockdownApplied: Boolean = false,
    var error: AIDLResponseError? = null
) : Parcelable
