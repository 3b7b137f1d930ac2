/*
 * Writes an XTSStatus to a Parcel as its code and restores it through getStatusCode's parent
 * fallback.
 */
package net.quaritor.ixlavex.error

import android.os.Parcel
import kotlinx.parcelize.Parceler

object XTSStatusParceler : Parceler<XTSStatus> {
    override fun create(parcel: Parcel): XTSStatus = XTSStatus.getStatusCode(parcel.readInt())

    override fun XTSStatus.write(parcel: Parcel, flags: Int) = parcel.writeInt(this.code)
}
