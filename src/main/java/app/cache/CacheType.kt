package app.cache

/**
 * The kinds of cache that can be used.
 */
public enum class CacheType {
    SPARSE_ARRAY,
    HASH_MAP,
    NO_CACHE;

    public companion object {
        
        /**
         * getDefault returns HASH_MAP, so changing DEFAULT changes every caller that relies on it.
         */
        private val DEFAULT = HASH_MAP

        public fun getDefault(): CacheType = DEFAULT
    }

}
