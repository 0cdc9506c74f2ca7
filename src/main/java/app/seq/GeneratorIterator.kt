package app.seq

class GeneratorIterator<T : Any>(val source: SequenceSpec<T>) : Iterator<T> {
    /**
     * -2 = initial value not yet computed, -1 = next value needed, 0 = done, 1 = item ready
     */
    var nextState = -2
    var nextItem: T? = null

    fun calcNext() {
        // The first call uses initialValue and later calls derive from the previous item. A null
        // ends the sequence, and state 0 is never left.
        nextItem = if (nextState == -2) source.initialValue() else source.nextValue(nextItem!!)
        nextState = if (nextItem == null) 0 else 1
    }

    override fun hasNext(): Boolean {
        if (nextState < 0) {
            calcNext()
        }
        return nextState == 1
    }

    override fun next(): T {
        if (nextState < 0) {
            calcNext()
        }
        if (nextState == 0) throw NoSuchElementException()
        val result = nextItem as T
        // Keep nextItem: the next value is computed from it; only mark that a new one is needed
        nextState = -1
        return result
    }
}
