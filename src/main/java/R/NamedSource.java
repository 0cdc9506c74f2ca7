package R;

import tasks.Task;

// Pairs a stable key with a supplier.
public final class NamedSource implements Labelled {
    public final String key;
    public final Task source;

    public NamedSource(String key, Task source) {
        this.key = key;
        this.source = source;
    }

    /**
     * The label is always the key.
     */
    @Override
    public final String label() {
        return key;
    }
}
