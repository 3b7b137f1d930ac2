/*
 * An upgrade request for one device: whether a tenant upgrade is needed, the device id, and the
 * agent API versions held by the device and by the server. Being Parcelable, it can be carried in
 * Intents and Bundles. writeToParcel and the Parcel constructor must handle the same four fields
 * in the same order: the flag as an int of 1 or 0, then the id, the existing version and the
 * server version.
 */
package net.quaritor.snap.module.appupgrade.tenantupgrade

import android.os.Parcel
import android.os.Parcelable

data class TenantUpgradeDetail(
    val isTenantUpgradeRequired: Boolean,
    val deviceId: String,
    val existingAgentAPIVersion: Int,
    val serverAgentAPIVersion: Int
) : Parcelable {

    /**
     * Any non-zero int reads back as true, and a null string reads back as "", so deviceId is
     * never null.
     */
    constructor(stream: Parcel) : this(
        isTenantUpgradeRequired = stream.readInt() != 0,
        deviceId = stream.readString() ?: "",
        existingAgentAPIVersion = stream.readInt(),
        serverAgentAPIVersion = stream.readInt()
    )

    /** Whether the tenant must be upgraded before it is used (the Java callers' name for the flag). */
    fun requiresUpgrade(): Boolean = isTenantUpgradeRequired

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isTenantUpgradeRequired) 1 else 0)
        dest.writeString(deviceId)
        dest.writeInt(existingAgentAPIVersion)
        dest.writeInt(serverAgentAPIVersion)
    }

    /**
     * Naming the companion CREATOR is what Android's Parcelable lookup expects; newArray returns
     * an array filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<TenantUpgradeDetail> {
        override fun createFromParcel(parcel: Parcel): TenantUpgradeDetail {
            return TenantUpgradeDetail(parcel)
        }

        override fun newArray(size: Int): Array<TenantUpgradeDetail?> {
            return arrayOfNulls(size)
        }
    }
}
