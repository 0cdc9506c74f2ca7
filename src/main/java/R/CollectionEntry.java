/*
 * Wraps a single int, fixed at construction, that decides ordering.
 */
package R;

/** An entry that SortComparator key 0 orders by its sort key. */
public final class CollectionEntry {
    public final int sortKey;

    public CollectionEntry(int sortKey) {
        this.sortKey = sortKey;
    }
}
