package net.quaritor.ixlavex.ipc.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One value asked of the service: the feature key and its parameters as text. */
@Parcelize
data class Request(val key: String, val params: String = "") : Parcelable
