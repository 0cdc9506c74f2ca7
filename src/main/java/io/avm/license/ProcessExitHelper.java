/*
 * Main-thread task that calls PromoManager.handleConfig with every argument null.
 */
package io.avm.license;

public final class ProcessExitHelper implements Runnable {
    @Override
    public final void run() {
        PromoManager.handleConfig(null, null, null);
    }
}
