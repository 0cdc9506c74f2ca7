package R;

/**
 * Pairs display text with a d0.a_2 value; neither is checked for null.
 */
public final class LabeledValue2 {

    public final String text;
    public final d0.a_2 value;

    public LabeledValue2(String str, d0.a_2 task) {
        this.text = str;
        this.value = task;
    }
}
