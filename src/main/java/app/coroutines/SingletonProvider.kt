package app.coroutines

import android.content.Context

/**
 * Simple lazy, thread-safe singleton.
 */
open class SingletonProvider<T>(
    private val creator: (Context) -> T
) {
    @Volatile
    private var value: T? = null

    fun get(context: Context): T {
        // Fast path (no lock)
        value?.let { return it }

        // Slow path (lock once)
        return synchronized(this) {
            value ?: creator(context).also { value = it }
        }
    }
}
