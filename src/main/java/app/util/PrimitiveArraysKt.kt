package app.util

@JvmField
val EMPTY_INTS: IntArray = IntArray(0)

@JvmField
val EMPTY_LONGS: LongArray = LongArray(0)

@JvmField
val EMPTY_OBJECTS: Array<Any?> = arrayOfNulls(0)

/**
 * Find the smallest power of two greater than or equal to `need`, minus
 * the array header overhead.
 */
fun idealByteArraySize(need: Int): Int {
    // Candidates are 2^i - 12. For example, need 20 gives 20 (32-12), and need 100 gives 116
    // (128-12). A need above every candidate is returned unchanged.
    for (i in 4..31) if (need <= (1 shl i) - 12) return (1 shl i) - 12
    return need
}

/**
 * Checks if two objects are "equal", handling null objects correctly.
 */
fun equal(a: Any?, b: Any?): Boolean {
    // Kotlin == is null-safe and calls equals only on a non-null left side.
    return a == b
}

/**
 * Searches the specified range of the specified array of ints for the specified value. The range must be
 * sorted into ascending order.
 *
 * @param array the array to be searched
 * @param size the number of elements of the array to search
 * @param value the value to be searched for
 * @return index of the search key, if it is contained in the array [0..size); otherwise, `(-(*insertion point*) - 1)`. The insertion point is defined as the point
 * at which the key would be inserted into the array: the index of the first element greater than the key in the range, or `size` if all elements in the range are less
 * than the specified key. Note that this guarantees that the return value will be &gt;= 0 if and only if the key is found.
 *
 */
fun binarySearchInts(array: IntArray, size: Int, value: Int): Int {
    var lo = 0
    // With size 0 the loop never runs and the result is -1, meaning insertion point 0.
    var hi = size - 1
    while (lo <= hi) {
        // Infix ushr binds looser than +, so this is (lo + hi) ushr 1. The unsigned shift keeps
        // the midpoint right even if the sum overflows.
        val mid = lo + hi ushr 1
        val midVal = array[mid]
        if (midVal < value) {
            lo = mid + 1
        } else if (midVal > value) {
            hi = mid - 1
        } else {
            return mid
        }
    }
    // Not found: return the inverted insertion point
    return lo.inv()
}

/**
 * Find the smallest power of two greater than or equal to `need`, minus
 * the array header overhead.
 */
fun idealIntArraySize(need: Int): Int {
    // Sizes in bytes, then converts back. For example, need 6 is 24 bytes, which rounds up to 52,
    // so the result is 13 ints.
    val byteSize = idealByteArraySize(need * 4)
    return byteSize / 4
}

/**
 * Find the smallest power of two greater than or equal to `need`, minus
 * the array header overhead.
 */
fun idealLongArraySize(need: Int): Int {
    // Same rounding using 8-byte elements. For example, need 3 is 24 bytes, which rounds up to 52,
    // so the result is 6 longs.
    val byteSize = idealByteArraySize(need * 8)
    return byteSize / 8
}

/**
 * Searches the specified range of the specified array of longs for the specified value. The range must be
 * sorted into ascending order.
 *
 * @param array the array to be searched
 * @param size the number of elements of the array to search
 * @param value the value to be searched for
 * @return index of the search key, if it is contained in the array [0..size); otherwise, `(-(*insertion point*) - 1)`. The insertion point is defined as the point
 * at which the key would be inserted into the array: the index of the first element greater than the key in the range, or `size` if all elements in the range are less
 * than the specified key. Note that this guarantees that the return value will be &gt;= 0 if and only if the key is found.
 *
 */
fun binarySearchLongs(array: LongArray, size: Int, value: Long): Int {
    var lo = 0
    var hi = size - 1
    while (lo <= hi) {
        // Parsed as (lo + hi) ushr 1, the same overflow-proof midpoint.
        val mid = lo + hi ushr 1
        val midVal = array[mid]
        if (midVal < value) {
            lo = mid + 1
        } else if (midVal > value) {
            hi = mid - 1
        } else {
            return mid
        }
    }
    // Not found: return the inverted insertion point
    return lo.inv()
}
