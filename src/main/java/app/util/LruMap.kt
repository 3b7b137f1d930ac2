/*
 * Keeps key-value pairs in a LinkedHashMap ordered by access, so get and put move an entry to the
 * end and getEntries iterates from least to most recently used; entries leave only through remove.
 */
package app.util

import java.util.LinkedHashMap

internal class LruMap<K : Any, V : Any> {
    private val map : LinkedHashMap<K, V>

    fun get(key: K): V? {
        return map[key]
    }

    /**
     * Get the entries of the underlying map.
     */
    fun getEntries(): Set<MutableMap.MutableEntry<K, V>> {
        return map.entries
    }

    val isEmpty: Boolean
        get() = map.isEmpty()

    @JvmOverloads
    constructor(initialCapacity: Int = 16, loadFactor: Float = 0.75f) {
        // Passing true selects access order instead of insertion order.
        map = LinkedHashMap(initialCapacity, loadFactor, true)
    }

    constructor(original: LruMap<out K, V>) : this() {
        for (entry in original.getEntries()) put(
            entry.key, entry.value)
    }

    fun put(key: K, value: V): V? {
        return map.put(key, value)
    }

    fun remove(key: K): V? {
        return map.remove(key)
    }
}
