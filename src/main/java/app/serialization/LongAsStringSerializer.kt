/*
 * Writes a Long as its decimal string and parses that string back to a Long, so a Long value is
 * carried as a string primitive in any kotlinx.serialization format.
 */
package app.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object LongAsStringSerializer : KSerializer<Long> {
    /**
     * The STRING kind makes formats treat the value as text, not a number.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        "kotlinx.serialization.LongAsStringSerializer",
        PrimitiveKind.STRING
    )

    override fun serialize(encoder: Encoder, value: Long) {
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): Long {
        // toLong throws NumberFormatException on non-numeric or out-of-range text, such as
        // "9223372036854775808".
        return decoder.decodeString().toLong()
    }
}
