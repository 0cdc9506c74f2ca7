/*
 * An enum of three phase constants with no fields or behaviour of its own.
 */
package R;

public enum ToolchainPhase {
    CONFIRM,
    TOOLCHAIN,
    CHARGER
}
