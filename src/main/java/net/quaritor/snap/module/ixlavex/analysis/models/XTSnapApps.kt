package net.quaritor.snap.module.ixlavex.analysis.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Data class representing the snap web app details
 */

data class XTSnapApps(
    // App type of snap web app
    @SerializedName("atyp") val appType: Long,

    // ID of snap web app
    @SerializedName("pId") val appId: String,

    // Name of snap web app
    @SerializedName("aName") val appName: String
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<XTSnapApps> {
        /**
         * Read order must match writeToParcel: type as a Long, then ID, then name. Any change must
         * be made on both sides.
         */
        override fun createFromParcel(parcel: Parcel): XTSnapApps = parcel.run {
            val appType = parcel.readLong()
            val appId = readString()!!
            val appName = readString()!!
            XTSnapApps(appType, appId, appName)
        }

        override fun newArray(size: Int): Array<XTSnapApps?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(appType)
        dest.writeString(appId)
        dest.writeString(appName)
    }

}
