package net.quaritor.snap.mcconnect.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails

/**
 * The Snap apps installed on the MC managed device, other than the lockdown app.
 */
@Parcelize
data class InstalledSnapAppsResponse(
    var isSuccess: Boolean = false,
    var apps: List<SnapAppDetails> = emptyList(),
    var error: AIDLResponseError? = null
) : Parcelable
