/*
 * The key also serves as the Labelled label; the supplier is stored as given and never invoked
 * here.
 */
package R;

import kotlin.jvm.functions.Function0;

// Pairs a stable key with a supplier.
public final class NamedSource implements Labelled {
    public final String key;
    public final Function0 source;

    public NamedSource(String key, Function0 source) {
        this.key = key;
        this.source = source;
    }

    @Override
    public final String label() {
        return key;
    }
}
