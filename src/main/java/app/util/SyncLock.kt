/*
 * Runs a block while holding this instance's monitor and returns the block's result.
 */
package app.util

class SyncLock {
    inline fun <T : Any> withLock(block: () -> T) = synchronized(this, block)
}
