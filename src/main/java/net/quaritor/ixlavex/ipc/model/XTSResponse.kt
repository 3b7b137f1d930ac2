package net.quaritor.ixlavex.ipc.model

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import net.quaritor.ixlavex.error.XTSException
import net.quaritor.ixlavex.error.XTSStatus
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Result of one call through the IPC service: the key that was asked for, its data as text, and the
 * exception when the call failed.
 */
@Parcelize
data class XTSResponse(
    val key: String,
    val data: String?,
    val exception: XTSException? = null
) : Parcelable {

    /** SUCCESS when there is no exception, else the exception's status code. */
    @IgnoredOnParcel
    val statusCode: Int
        get() = exception?.status?.code ?: XTSStatus.SUCCESS.code

    /** The data read as a JSON value (object, array, number, boolean or string), or null. */
    @IgnoredOnParcel
    val value: Any?
        get() = data?.let {
            try {
                JSONTokener(it).nextValue()
            } catch (e: JSONException) {
                it
            }
        }

    fun toJson(): JSONObject = JSONObject().apply {
        put("key", key)
        put("value", value)
        exception?.let { put("error", it.toJSON()) }
    }
}
