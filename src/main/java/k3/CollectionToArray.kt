/*
 * Copies a collection into an array: the one-argument form returns a new Any? array, while the
 * two-argument form fills the caller's array if it is large enough or else allocates one of its
 * component type. Both treat size only as a starting capacity and walk the iterator to its end.
 * They grow by half when more elements appear and trim when fewer do.
 */
@file:JvmName("CollectionToArray")

package k3

private val EMPTY = arrayOfNulls<Any>(0)

@JvmName("toArray")
fun collectionToArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    // an empty collection yields the shared empty array
    if (size == 0) {
        return EMPTY
    }
    val iter = collection.iterator()
    // the collection may have shrunk since its size was read
    if (!iter.hasNext()) return EMPTY
    var result = kotlin.arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = iter.next()
        if (i >= result.size) {
            if (!iter.hasNext()) return result
            // Grows by about half: i=10 gives 31 ushr 1 = 15. If that result overflows or does not
            // exceed i, capacity is pinned at Int.MAX_VALUE - 2.
            val newSize = (i * 3 + 1).ushr(1)
            val capacity = if (i < newSize) newSize else {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                Int.MAX_VALUE - 2
            }
            result = result.copyOf(capacity)
        } else if (!iter.hasNext()) {
            return result.copyOf(i)
        }
    }

}

@JvmName("toArray")
fun collectionToArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // With nothing to copy, a null in slot 0 marks the end of the caller's array.
        if (array.size > 0) array[0] = null
        return array
    }
    val iter = collection.iterator()
    // the collection may have shrunk since its size was read
    if (!iter.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }
    var result = if (size <= array.size) array else
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        result[i++] = iter.next()
        if (i >= result.size) {
            if (!iter.hasNext()) break
            val newSize = (i * 3 + 1).ushr(1)
            val capacity = if (i < newSize) newSize else {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                Int.MAX_VALUE - 2
            }
            result = result.copyOf(capacity)
        } else if (!iter.hasNext()) {
            // An array that was allocated or grown here is trimmed to exactly i elements. Only the
            // caller's own array keeps its length.
            if (result !== array) return result.copyOf(i)
            result[i] = null // add terminator before returning array
            return result
        }
    }
    return result
}
