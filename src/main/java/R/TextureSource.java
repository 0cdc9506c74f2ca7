/*
 * Pairs a texture path with a Function0. The bytes come from invoking value, not from building the
 * pair.
 */
package R;

/**
 * A texture file: its path, and a kotlin.jvm.functions.Function0 that reads its bytes; neither is
 * checked for null.
 */
public final class TextureSource {

    public final String text;
    public final kotlin.jvm.functions.Function0 value;

    public TextureSource(String str, kotlin.jvm.functions.Function0 task) {
        this.text = str;
        this.value = task;
    }
}
