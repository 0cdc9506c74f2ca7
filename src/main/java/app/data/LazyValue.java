/*
 * Holds a value that its initializer computes on the first getValue call and then caches. Later
 * calls return the cached value without locking.
 */
package app.data;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;

public final class LazyValue implements Serializable {
    /** Marks a value not computed yet. */
    private static final Object UNSET = new Object();

    public Function0 initializer;
    /**
     * Volatile so that a value stored inside the lock is seen by the lock-free fast path in
     * getValue.
     */
    public volatile Object value;
    public final Object lock;

    public LazyValue(Function0 initializer) {
        this.initializer = initializer;
        this.value = UNSET;
        this.lock = this;
    }

    // Double-checked initialization; the initializer is dropped after its first use
    public final Object getValue() {
        Object current = this.value;
        Object uninitialized = UNSET;
        if (current != uninitialized) {
            return current;
        }
        Object result;
        synchronized (this.lock) {
            result = this.value;
            if (result == uninitialized) {
                Function0 init = this.initializer;
                
                // If the initializer throws, value stays UNSET and the initializer is kept, so the
                // next call tries again.
                result = init.invoke();
                this.value = result;
                this.initializer = null;
            }
        }
        return result;
    }

    public final String toString() {
        // Reports without triggering the computation when the value is not set yet.
        return this.value != UNSET ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
