package app.text

class MatchIterator(val input: MatchInput) : Iterator<IntRange> {
    /**
     * -1 = not calculated, 0 = done (result is none), 1 = done (result contains a range)
     */
    var state = -1
    var currentStartIndex =
        input.startIndex.coerceIn(0, input.input.length)
    var nextSearchIndex = currentStartIndex

    var nextRange: IntRange? = null

    fun calcNext() {
        val inp = input
        val nextSearchIndex = this.nextSearchIndex
        // -1 marks that the final range was already produced.
        if (nextSearchIndex < 0) {
            state = 0
            nextRange = null
            return
        }

        val limit = inp.limit
        // Once the limit is reached or the search runs past the end, the rest of the input is the last range
        if (limit > 0 && ++matchCount >= limit || nextSearchIndex > inp.input.length) {
            state = 1
            nextRange = currentStartIndex..inp.input.lastIndex
            this.nextSearchIndex = -1
        } else {
            val match = inp.nextMatch(inp.input, nextSearchIndex)
            if (match == null) {
                state = 1
                nextRange = currentStartIndex..inp.input.lastIndex
                this.nextSearchIndex = -1
            } else {
                val (index, matchLength) = match
                state = 1
                nextRange = currentStartIndex until index
                currentStartIndex = index + matchLength
                // Next search start index is after the match.
                // If its empty string, +1 to step over
                this.nextSearchIndex = currentStartIndex + if (matchLength == 0) 1 else 0
            }
        }
    }

    var matchCount = 0
        private set

    override fun hasNext(): Boolean {
        if (state == -1) {
            calcNext()
        }
        return (state == 1)
    }

    override fun next(): IntRange {
        if (state == -1) {
            calcNext()
        }
        if (state == 0) throw NoSuchElementException()
        val result = nextRange as IntRange
        // Released so the iterator holds no finished range.
        nextRange = null;
        state = -1
        return result
    }

}
