/*
 * A BuildSettings subtype that carries the ToolchainPhase given to it as the reason, which is
 * checked to be non-null on construction.
 */
package R;

public final class StoppedOutcome extends BuildSettings {
    public final ToolchainPhase why;

    public StoppedOutcome(ToolchainPhase toolchainPhase) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(toolchainPhase, "why");
        this.why = toolchainPhase;
    }
}
