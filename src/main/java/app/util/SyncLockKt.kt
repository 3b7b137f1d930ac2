/*
 * Uses the same monitor as withLock, so the two calls exclude each other on one instance.
 */
package app.util

inline fun <T : Any> SyncLock.runSynchronized(block: () -> T) = synchronized(this, block)
