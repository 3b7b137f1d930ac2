/*
 * Reads a Serializable as T, using the class-checked overload from API 33 on and the older untyped
 * call before it.
 */
package parcel

import android.os.Build
import android.os.Parcel
import java.io.Serializable

inline fun <reified T : Serializable> Parcel.readSerializableCompat(): T {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        readSerializable(T::class.java.classLoader, T::class.java) as T
    } else {
        readSerializable() as T
    }
}
