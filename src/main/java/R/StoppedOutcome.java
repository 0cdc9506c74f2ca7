package R;

/**
 * Outcome that records the toolchain phase given as its reason.
 */
public final class StoppedOutcome extends BuildSettings {
    public final ToolchainPhase why;

    public StoppedOutcome(ToolchainPhase toolchainPhase) {
        e0.f_2.e(toolchainPhase, "why");
        this.why = toolchainPhase;
    }
}
