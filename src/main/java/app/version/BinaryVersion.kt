package app.version

import java.io.DataInputStream
import java.io.InputStream

/**
 * Binary version made of version numbers, checked against [VERSION_1_0_7].
 */
class BinaryVersion(vararg numbers: Int) : kotlin.reflect.jvm.internal.impl.metadata.deserialization.BinaryVersion(*numbers) {

    val isAtLeastCurrent: Boolean
        get() = f(VERSION_1_0_7)

    companion object {
        @JvmField
        val VERSION_1_0_7 = BinaryVersion(1, 0, 7)

        @JvmField
        val EMPTY = BinaryVersion()

        /**
         * Reads an instance of [BinaryVersion]: a count followed by that many version numbers.
         */
        fun read(stream: InputStream): BinaryVersion {
            val dataInputStream = DataInputStream(stream)
            // The count comes first; zero or a negative count reads no numbers and yields an empty
            // version.
            val length = dataInputStream.readInt()
            val numbers:MutableList<Int> =
                ArrayList<Int>()
            // Reads exactly that many ints. Count 3 followed by 1, 0, 7 gives BinaryVersion(1, 0,
            // 7). A stream ending early throws EOFException.
            for (i in 1..length) ((numbers).add(dataInputStream.readInt()))
            return BinaryVersion(*numbers.toIntArray())
        }
    }
}
