/*
 * Checked exception that carries a ToolchainPhase value as failure.
 */
package R;

public final class RecompFailure extends Exception {
    public final ToolchainPhase failure;

    public RecompFailure(ToolchainPhase toolchainPhase) {
        this.failure = toolchainPhase;
    }
}
