/*
 * Exception carrying a message, an XTSStatus and a type string. It can cross processes either as a
 * Parcel, with the status written as its code by XTSStatusParceler, or as JSON under the three
 * keys below.
 */
package net.quaritor.ixlavex.error

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import org.json.JSONException
import org.json.JSONObject

@Parcelize
open class XTSException(
    override var message: String?,
    @TypeParceler<XTSStatus, XTSStatusParceler>
    var status: XTSStatus = XTSStatus.FAILURE,
    var type: String? = null
) : Throwable(), Parcelable {
    init {
        // Without an explicit type, the concrete exception class name is used
        this.type = type ?: javaClass.name
    }

    companion object {
        const val STATUS_CODE = "code"
        const val MESSAGE = "message"
        const val TYPE = "type"

        /**
         * Throws JSONException if any key is missing; an unlisted code falls back to its nearest
         * listed parent status.
         */
        @Throws(JSONException::class)
        fun fromJSON(json: JSONObject): XTSException =
            XTSException(
                json.getString(MESSAGE),
                XTSStatus.getStatusCode(json.getInt(STATUS_CODE)),
                json.getString(TYPE)
            )
    }

    fun toJSON(): JSONObject =
        JSONObject(mapOf(STATUS_CODE to status.code, MESSAGE to message, TYPE to type))

    override fun toString(): String = "$type: $message"

    /**
     * Type was already filled in by init, so a subclass's class name survives this copy into the
     * base class.
     */
    fun toXTSException() = XTSException(message, status, type)
}
