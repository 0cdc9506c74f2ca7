package app.data;

import java.io.Serializable;

public final class LazyValue implements Serializable {
    public d0.a_2 initializer;
    /**
     * volatile so the unlocked read in getValue sees a value fully set by another thread.
     */
    public volatile Object value;
    public final Object lock;

    public LazyValue(d0.a_2 initializer) {
        this.initializer = initializer;
        this.value = S.f_2.b;
        this.lock = this;
    }

    // Double-checked initialization; the initializer is dropped after its first use
    public final Object getValue() {
        Object current = this.value;
        S.f_2 uninitialized = S.f_2.b;
        if (current != uninitialized) {
            return current;
        }
        Object result;
        synchronized (this.lock) {
            result = this.value;
            if (result == uninitialized) {
                d0.a_2 init = this.initializer;
                e0.f_2.b(init);
                result = init.a();
                this.value = result;
                // Dropping the initializer frees it. The sentinel check above means it is never
                // read again.
                this.initializer = null;
            }
        }
        return result;
    }

    public final String toString() {
        // Printing never forces initialization. Before first use it reports the unset state.
        return this.value != S.f_2.b ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
