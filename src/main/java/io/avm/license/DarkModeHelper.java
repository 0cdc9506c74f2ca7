/*
 * Opts the dialog's root layout out of the system's forced dark rendering.
 */
package io.avm.license;

public abstract class DarkModeHelper {
    public static void disableForceDark(ConfigAwareLayout layout) {
        layout.setForceDarkAllowed(false);
    }
}
