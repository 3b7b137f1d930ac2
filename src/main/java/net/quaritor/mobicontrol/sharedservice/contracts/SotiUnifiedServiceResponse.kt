package net.quaritor.mobicontrol.sharedservice.contracts

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * What the shared service returns from executeCommand and sends to event listeners: a JSON
 * document, carried as its text. Events hold their SotiUnifiedResponseType name under "type".
 * An event listener's changes are read back into the sender's object with readFromParcel.
 */
class SotiUnifiedServiceResponse(var response: String) : Parcelable {

    constructor(responseData: JSONObject) : this(responseData.toString())

    val responseData: JSONObject get() = JSONObject(response)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(response)
    }

    fun readFromParcel(parcel: Parcel) {
        response = parcel.readString() ?: ""
    }

    override fun toString(): String = response

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SotiUnifiedServiceResponse> = object : Parcelable.Creator<SotiUnifiedServiceResponse> {
            override fun createFromParcel(parcel: Parcel) = SotiUnifiedServiceResponse(parcel.readString() ?: "")

            override fun newArray(size: Int) = arrayOfNulls<SotiUnifiedServiceResponse?>(size)
        }
    }
}
