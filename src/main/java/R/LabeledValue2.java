package R;

/**
 * Pairs display text with a kotlin.jvm.functions.Function0 value; neither is checked for null.
 */
public final class LabeledValue2 {

    public final String text;
    public final kotlin.jvm.functions.Function0 value;

    public LabeledValue2(String str, kotlin.jvm.functions.Function0 task) {
        this.text = str;
        this.value = task;
    }
}
