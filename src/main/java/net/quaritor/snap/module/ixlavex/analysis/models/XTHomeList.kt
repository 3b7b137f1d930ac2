package net.quaritor.snap.module.ixlavex.analysis.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Data class representing one home screen of the lockdown schema
 */

data class XTHomeList(
    // ID of the home screen
    @SerializedName("hId") val homeScreenId: String,

    // Name of the home screen
    @SerializedName("hName") val homeScreenName: String,

    // Category of the home screen
    @SerializedName("hCat") val homeScreenCategory: String
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<XTHomeList> {
        /**
         * Reads in the order writeToParcel writes: ID, name, category.
         */
        override fun createFromParcel(parcel: Parcel): XTHomeList = parcel.run {
            XTHomeList(readString()!!, readString()!!, readString()!!)
        }

        override fun newArray(size: Int): Array<XTHomeList?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(homeScreenId)
        dest.writeString(homeScreenName)
        dest.writeString(homeScreenCategory)
    }

}
