package app.transform.keys

data class CompositeKey(val map: Map<String, Any>) {

    // Keys are compared by the string form of their map
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (CompositeKey::class.java != other?.javaClass) return false
        other as CompositeKey
        return map.toString() == other.map.toString()
    }

    /**
     * Hash uses the same string form as equals, so keys that compare equal always hash alike.
     */
    override fun hashCode(): Int = map.toString().hashCode()
}
