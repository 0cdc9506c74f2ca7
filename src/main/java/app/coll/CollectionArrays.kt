/*
 * Copies a collection's elements into an array by walking its iterator rather than trusting size,
 * so a collection that changes during the copy still yields exactly the elements seen. toArrayInto
 * reuses the caller's array when it is large enough, otherwise allocating a new one.
 */
package app.coll

import java.util.Arrays

val EMPTY_ARRAY: Array<Any?> = emptyArray()

fun Collection<*>.toArray(): Array<Any?> {
    val expectedSize = this.size
    if (expectedSize == 0) return EMPTY_ARRAY
    val it = this.iterator()
    if (!it.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any?>(expectedSize)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            val oldCapacity = result.size
            // Grows by about half: capacity 4 becomes (4*3+1) ushr 1 = 6.
            var newCapacity = (oldCapacity * 3 + 1) ushr 1
            // If growth cannot exceed the old size, jump straight to the cap; at the cap itself no
            // larger array is possible.
            if (newCapacity <= oldCapacity) {
                if (oldCapacity >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newCapacity = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newCapacity)
        } else if (!it.hasNext()) {
            // The iterator ended early, so trim to the i elements actually read.
            return result.copyOf(i)
        }
    }
}

fun Collection<*>.toArrayInto(
    array: Array<Any?>
): Array<Any?> {
    val expectedSize = this.size
    if (expectedSize == 0) {
        if (array.isNotEmpty()) {
            // With no elements, a null in slot 0 marks the caller's array as holding nothing.
            array[0] = null
        }
        return array
    }
    val it = this.iterator()
    if (!it.hasNext()) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    // A too-short caller array is replaced by one of the same runtime component type, so the
    // result keeps that element type.
    var out = if (expectedSize <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, expectedSize) as Array<Any?>
    var i = 0
    while (true) {
        out[i++] = it.next()
        if (i >= out.size) {
            if (!it.hasNext()) return out
            val oldCapacity = out.size
            var newCapacity = (oldCapacity * 3 + 1) ushr 1
            if (newCapacity <= oldCapacity) {
                if (oldCapacity >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newCapacity = Int.MAX_VALUE - 2
            }
            out = Arrays.copyOf(out, newCapacity)
        } else if (!it.hasNext()) {
            if (out === array) {
                // Mark the end of the elements in the caller's array
                out[i] = null
                return array
            }
            // A newly allocated array is trimmed to i instead of being null-marked.
            return Arrays.copyOf(out, i)
        }
    }
}
