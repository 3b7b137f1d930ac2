/*
 * Converts between kotlin.time.Instant and java.time.Instant by copying epoch seconds and the
 * nanosecond-of-second part in each direction.
 */
package app.time

import java.time.Instant

import kotlin.time.ExperimentalTime

@ExperimentalTime
@SinceKotlin("2.1")
fun kotlin.time.Instant.toJavaInstant(): Instant = Instant.ofEpochSecond(epochSeconds, nanosecondsOfSecond.toLong())

@ExperimentalTime
@SinceKotlin("2.1")
fun Instant.toKotlinInstant(): kotlin.time.Instant = kotlin.time.Instant.Companion.fromEpochSeconds(epochSecond, nano)
