package g.l.b

/**
 * Copies the elements of a collection into arrays, coping with collections
 * whose size changes while they are being iterated.
 */

private val EMPTY = emptyArray<Any?>()

fun Collection<*>.toArray(): Array<Any?> {
    // Size is read once because the iterator may yield more or fewer elements than this.
    val size = size
    if (size == 0) return EMPTY
    val it = iterator()
    if (!it.hasNext()) return EMPTY
    var os = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        os[i++] = it.next()
        if (i >= os.size) {
            if (!it.hasNext()) break
            // For i = 10 the capacity becomes 15. ushr keeps an overflowed sum non-negative, and
            // the capacity <= i check catches a capacity that did not grow.
            var capacity = (i * 3 + 1) ushr 1 // grow by about half
            if (capacity <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                capacity = Int.MAX_VALUE - 2
            }
            os = os.copyOf(capacity)
        } else if (!it.hasNext()) {
            // Trims unused trailing slots when fewer elements arrived than size promised.
            os = os.copyOf(i)
            break
        }
    }
    return os
}

fun Collection<*>.toArray(array: Array<Any?>): Array<Any?> {
    val size = size
    if (size == 0) {
        // mark the given array as holding no elements
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    val it = iterator()
    if (!it.hasNext()) {
        // mark the given array as holding no elements
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }

    @Suppress("UNCHECKED_CAST")
    var os = if (size <= array.size) array
        else java.lang.reflect.Array
            .newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        os[i++] = it.next()
        if (i >= os.size) {
            if (!it.hasNext()) break
            var capacity = (i * 3 + 1) ushr 1 // grow by about half
            if (capacity <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                capacity = Int.MAX_VALUE - 2
            }
            os = os.copyOf(capacity)
        } else if (!it.hasNext()) {
            if (os === array) {
                // A null after the last element marks the end in the caller's array.
                array[i] = null
            } else { // fewer elements than expected
                os = os.copyOf(i)
            }
            break
        }
    }
    return os
}
