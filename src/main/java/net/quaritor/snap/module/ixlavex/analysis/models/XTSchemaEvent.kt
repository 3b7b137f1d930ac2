/*
 * Flattens a schema event into an Android Parcel and rebuilds it from one, and names its JSON
 * fields for Gson. The writer puts down five strings, then a count-prefixed home screen list, a
 * count-prefixed Snap app list, the event type and the timezone. The reader must take these values
 * back in exactly that order. If the two methods drift apart, later fields are read from the wrong
 * bytes.
 */
package net.quaritor.snap.module.ixlavex.analysis.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Data class representing the schema event log
 */

data class XTSchemaEvent(
    // Timestamp of this schema event
    @SerializedName("t") val time: String,

    // Unique ID for lockdown
    @SerializedName("lId") val lockdownId: String,

    // App Name of the lockdown application
    @SerializedName("laName") val lockdownAppName: String,

    // App version of the lockdown application
    @SerializedName("lAvId") val lockdownAppVersion: String,
    @SerializedName("lAv") val lockdownAppVersionName: String,

    // Home screen list
    @SerializedName("hLst") val homeScreenList: List<XTHomeList>,

    // The Snap Apps only
    @SerializedName("aLst") val snapWebAppList: List<XTSnapAppList>,

    // Event type
    @SerializedName("eTyp") val eventType: String,

    // Device or client timezone
    @SerializedName("tz") val timeZone: Int
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<XTSchemaEvent> {
        override fun createFromParcel(parcel: Parcel): XTSchemaEvent = parcel.run {

            // Each `!!` throws NullPointerException if a null string was written for that field.
            val time = readString()!!
            val lockdownId = readString()!!
            val lockdownAppName = readString()!!
            val lockdownAppVersion = readString()!!
            val lockdownAppVersionName = readString()!!

            val list = mutableListOf<XTHomeList>()

            // This is the count written before the home entries. Zero gives an empty list, and a
            // count of 2 runs the loop twice.
            val size = readInt()

            for (i in 0 until size) {
                // The same parcel is passed on, so each entry reads from where the last one
                // stopped.
                list.add(XTHomeList.CREATOR.createFromParcel(parcel))
            }

            val snapList = mutableListOf<XTSnapAppList>()

            val snapAppSize = readInt()

            for (i in 0 until snapAppSize) {
                snapList.add(XTSnapAppList.CREATOR.createFromParcel(parcel))
            }

            val eventType = readString()!!

            // The timezone is the last value, matching the final write in writeToParcel.
            val timeZone = readInt()

            XTSchemaEvent(time, lockdownId, lockdownAppName, lockdownAppVersion, lockdownAppVersionName, list, snapList, eventType, timeZone)
        }

        override fun newArray(size: Int): Array<XTSchemaEvent?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(time)
        dest.writeString(lockdownId)
        dest.writeString(lockdownAppName)
        dest.writeString(lockdownAppVersion)
        dest.writeString(lockdownAppVersionName)

        // Writing the size before the entries lets the reader know how many to read back.
        dest.writeInt(homeScreenList.size)

        for (homeList in homeScreenList) {
            homeList.writeToParcel(dest, flags)
        }

        dest.writeInt(snapWebAppList.size)

        for (snapApp in snapWebAppList) {
            // Each app writes its type, ID, name and string list, in the order its own creator
            // reads them.
            snapApp.writeToParcel(dest, flags)
        }

        dest.writeString(eventType)
        dest.writeInt(timeZone)

    }

}
