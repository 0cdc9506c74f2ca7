package app.random;

import app.coll.f_2;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Hands out the calling thread's ThreadLocalRandom, so no Random instance is shared across
 * threads.
 */
public final class ThreadLocalRandomProvider extends h0.a_2 {
    @Override // h0.a_2
    public final Random a() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        f_2.d(current, "current(...)");
        return current;
    }
}
