/*
 * Joins a ReadOnlySegments' items with slashes, in the set's iteration order.
 */
package app.common

fun ReadOnlySegments.joinSegments(): String {
    return this.segments.joinToString("/")
}
