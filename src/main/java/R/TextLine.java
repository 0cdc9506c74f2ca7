/*
 * Immutable value pairing a LineKind with its text and a level; equals, hashCode and toString are
 * all built from these three fields.
 */
package R;


public final class TextLine {
    public final LineKind kind;
    public final String text;
    public final int level;

    public TextLine(LineKind kind, String text, int level) {
        this.kind = kind;
        this.text = text;
        this.level = level;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof TextLine)) {
            return false;
        }
        TextLine textLine = (TextLine) object;
        if (this.kind != textLine.kind) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.text, textLine.text)) {
            return false;
        }
        return this.level == textLine.level;
    }

    @Override
    public final int hashCode() {
        // Combines the fields with multiplier 31 as (kind hash × 31 + text hash) × 31 + level, so
        // lines that are equal get equal hashes.
        return Integer.hashCode(this.level) + ((this.kind.hashCode() * 31 + this.text.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        // The output is labelled Line, not TextLine.
        return "Line(kind=" + this.kind + ", text=" + this.text + ", level=" + this.level + ")";
    }
}
