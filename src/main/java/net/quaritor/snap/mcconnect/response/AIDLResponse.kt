package net.quaritor.snap.mcconnect.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Outcome of a call from the MC agent; error is null on success.
 */
@Parcelize
data class AIDLResponse(
    var isSuccess: Boolean = false,
    var error: AIDLResponseError? = null
) : Parcelable
