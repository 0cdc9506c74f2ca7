/*
 * Five named control kinds, constants only, with no fields or methods of their own.
 */
package R;

public enum ControlKind {
    BUTTON,
    TRIGGER,
    DPAD,
    STICK,
    LOOK
}
