/*
 * Pairs a Device with an int index, both fixed at construction.
 */
package R;

public final class IndexedRef {
    public final Device device;
    public final int index;

    public IndexedRef(Device device, int index) {
        this.device = device;
        this.index = index;
    }
}
