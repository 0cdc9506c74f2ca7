/*
 * Immutable value holding a total count, how many are done and a kept flag, with equality over all
 * three fields, a matching hash and a readable string. The constructor takes them as count,
 * processed, success, which is not the field order.
 */
package R;

public final class BootCompileStatus {
    public final int total;
    public final boolean kept;
    public final int done;

    public BootCompileStatus(int count, int processed, boolean success) {
        total = count;
        done = processed;
        kept = success;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BootCompileStatus)) {
            return false;
        }
        if (total != ((BootCompileStatus) other).total) {
            return false;
        }
        if (done != ((BootCompileStatus) other).done) {
            return false;
        }
        return kept == ((BootCompileStatus) other).kept;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier chain over total, done, kept. For total=2, done=1, kept=false: (1
        // + 2*31)*31 = 1953, plus Boolean.hashCode(false) 1237, gives 3190.
        return Boolean.hashCode(kept) + ((Integer.hashCode(done) + (Integer.hashCode(total) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "BootCompile(total=" + total + ", done=" + done + ", kept=" + kept + ")";
    }
}
