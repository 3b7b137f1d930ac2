/*
 * Renders bytes as upper-case hex, two digits each, into a pre-sized builder.
 */
package util.hex

fun ByteArray.toHexString() = buildString(size * 2) {
    this@toHexString.forEach {
        append(String.format("%02X", it))
    }
}
