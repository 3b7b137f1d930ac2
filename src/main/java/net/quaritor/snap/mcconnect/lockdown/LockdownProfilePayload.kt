package net.quaritor.snap.mcconnect.lockdown

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails

/**
 * The lockdown profile the MC agent applies: the lockdown app, the home screen to show and the
 * profile's web view settings, which the app stores as JSON with the lockdown app's details.
 */
@Parcelize
data class LockdownProfilePayload(
    val snapAppDetails: SnapAppDetails,
    val homeScreenId: String = "",
    val lockdownProfile: WebViewSettings? = null
) : Parcelable
