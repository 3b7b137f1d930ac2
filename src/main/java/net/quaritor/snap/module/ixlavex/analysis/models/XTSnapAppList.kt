package net.quaritor.snap.module.ixlavex.analysis.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Data class representing the snap web app details with home screen id list
 */

data class XTSnapAppList(
    // App type of snap web app
    @SerializedName("atyp") val appType: Long,

    // ID of snap web app
    @SerializedName("pId") val appId: String,

    // Name of snap web app
    @SerializedName("aName") val appName: String,

    // Home Screen ID list of snap web app
    @SerializedName("hidL") val homeScreenIdList: ArrayList<String>
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<XTSnapAppList> {
        /**
         * Reads in the same order writeToParcel writes: type, ID, name, then the ID list.
         */
        override fun createFromParcel(parcel: Parcel): XTSnapAppList = parcel.run {
            val appType = parcel.readLong()
            val appId = readString()!!
            val appName = readString()!!
            val homeScreenList = createStringArrayList()
            // createStringArrayList yields null only when a null list was written. writeStringList
            // always receives a non-null list here, so the assertion holds for parcels written by
            // this class.
            XTSnapAppList(appType, appId, appName, homeScreenList!!)
        }

        override fun newArray(size: Int): Array<XTSnapAppList?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(appType)
        dest.writeString(appId)
        dest.writeString(appName)
        dest.writeStringList(homeScreenIdList)
    }

}
