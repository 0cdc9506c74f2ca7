/*
 * Callback that dismisses its GameHelpOverlay, passing false for action 0 and true for any other
 * action. It returns Unit.
 */
package R;

public final class ToggleTask implements kotlin.jvm.functions.Function0 {
    public final GameHelpOverlay owner;
    public final int action;

    public ToggleTask(GameHelpOverlay owner, int type) {
        this.action = type;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.action) {
            case 0:
                this.owner.dismiss(false);
                return kotlin.Unit.INSTANCE;
            default:
                this.owner.dismiss(true);
                return kotlin.Unit.INSTANCE;
        }
    }
}
