package net.quaritor.ixlavex.ipc.model

import android.os.Parcel
import android.os.Parcelable
import ipc.proxy.ResponseListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A connected client of the service: its id, the callback that events are delivered to, the
 * package the service found behind the call, and the keys it subscribed to.
 */
class Consumer(val uniqueId: String, val callback: ResponseListener) : Parcelable {

    var packageName: String? = null

    val keys: MutableList<String> = CopyOnWriteArrayList()

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uniqueId)
        parcel.writeStrongBinder(callback.asBinder())
        parcel.writeString(packageName)
        parcel.writeStringList(keys)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Consumer> {
            override fun createFromParcel(parcel: Parcel): Consumer {
                val consumer = Consumer(parcel.readString()!!, ResponseListener.Stub.asInterface(parcel.readStrongBinder()))
                consumer.packageName = parcel.readString()
                parcel.createStringArrayList()?.let { consumer.keys.addAll(it) }
                return consumer
            }

            override fun newArray(size: Int): Array<Consumer?> = arrayOfNulls(size)
        }
    }
}
