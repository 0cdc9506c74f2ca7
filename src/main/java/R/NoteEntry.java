/*
 * Holds a header, a list of lines and a note; only note is null-checked when an instance is built.
 */
package R;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class NoteEntry {
    public final String header;

    public final List lines;

    public final String note;

    public NoteEntry(String header, List lines, String note) {
        Intrinsics.checkNotNullParameter(note, "note");
        this.header = header;
        this.lines = lines;
        this.note = note;
    }
}
