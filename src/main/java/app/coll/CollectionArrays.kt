package app.coll

import java.util.Arrays

val EMPTY_ARRAY: Array<Any?> = emptyArray()

fun Collection<*>.toArray(): Array<Any?> {
    val s = this.size
    if (s == 0) return EMPTY_ARRAY
    // size is only a hint, because the iterator may yield fewer or more elements if the collection
    // changes meanwhile.
    val it = this.iterator()
    if (!it.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any?>(s)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            val oldCapacity = result.size
            // Grows by about half, for example 10 becomes (30 + 1) ushr 1 = 15. ushr keeps an
            // overflowed product non-negative, and a result not above the old size is clamped
            // below.
            var newCapacity = (oldCapacity * 3 + 1) ushr 1
            if (newCapacity <= oldCapacity) {
                if (oldCapacity >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newCapacity = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newCapacity)
        } else if (!it.hasNext()) {
            // Trims to the count actually read when the iterator yields fewer than size.
            return result.copyOf(i)
        }
    }
}

fun Collection<*>.toArrayInto(
    os: Array<Any?>
): Array<Any?> {
    val s = this.size
    if (s == 0) {
        // An empty result is marked by null in the first slot of the caller's array.
        if (os.isNotEmpty()) {
            os[0] = null
        }
        return os
    }
    val it = this.iterator()
    if (!it.hasNext()) {
        if (os.isNotEmpty()) {
            os[0] = null
        }
        return os
    }
    // The caller's array is reused when it fits; otherwise a new array of the same component type
    // is made.
    var r = if (s <= os.size) os else java.lang.reflect.Array.newInstance(os.javaClass.componentType, s) as Array<Any?>
    var i = 0
    while (true) {
        r[i++] = it.next()
        if (i >= r.size) {
            if (!it.hasNext()) return r
            val oldCapacity = r.size
            var newCapacity = (oldCapacity * 3 + 1) ushr 1
            if (newCapacity <= oldCapacity) {
                if (oldCapacity >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newCapacity = Int.MAX_VALUE - 2
            }
            r = Arrays.copyOf(r, newCapacity)
        } else if (!it.hasNext()) {
            if (r === os) {
                // Mark the end of the elements in the caller's array
                r[i] = null
                return os
            }
            return Arrays.copyOf(r, i)
        }
    }
}
