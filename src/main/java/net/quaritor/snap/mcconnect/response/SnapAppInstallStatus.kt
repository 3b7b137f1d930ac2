package net.quaritor.snap.mcconnect.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails

/**
 * Result of an app install that the MC agent asked for, sent through SnapAppInstallCallback.
 */
@Parcelize
data class SnapAppInstallStatus(
    var isSuccess: Boolean = false,
    var snapAppDetails: SnapAppDetails? = null,
    var aidlResponseError: AIDLResponseError? = null
) : Parcelable
