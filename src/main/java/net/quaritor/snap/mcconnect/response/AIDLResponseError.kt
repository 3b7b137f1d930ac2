package net.quaritor.snap.mcconnect.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Error sent back to the MC agent: one of the app's error codes (771, 773, 784 ...) and its
 * message.
 */
@Parcelize
data class AIDLResponseError(
    var errorCode: Int,
    var errorMessage: String = ""
) : Parcelable
