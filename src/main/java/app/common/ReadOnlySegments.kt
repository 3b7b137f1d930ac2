package app.common

/**
 * Represents a read-only view of a collection of segments.
 *
 * This collection is also immutable. This means the list of elements in it cannot be changed.
 * All write operations (e.g. add, remove, etc) will throw an UnsupportedOperationException.
 */
class ReadOnlySegments(
    val segments: Set<DescribedItem>
) : Collection<DescribedItem> {

    override val size: Int
        get() = this.segments.size

    override fun contains(element: DescribedItem): Boolean {
        return this.segments.contains(element)
    }

    override fun containsAll(elements: Collection<DescribedItem>): Boolean {
        return this.segments.containsAll(elements)
    }

    /**
     * Equal only to another ReadOnlySegments holding an equal set, so element order is ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReadOnlySegments) return false

        if (this.segments != other.segments) return false

        return true
    }

    /**
     * Hashes the set alone, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        return this.segments.hashCode()
    }

    override fun isEmpty(): Boolean {
        return this.segments.isEmpty()
    }

    override fun iterator(): Iterator<DescribedItem> {
        return this.segments.iterator()
    }

    /**
     * Follows iteration order, so equal instances can still print differently.
     */
    override fun toString(): String {
        return this.joinSegments()
    }
}
