package R;

import java.util.ArrayList;

/**
 * Groups GPU ranges, a rank, driver reports and a note. Equality covers all four.
 */
public final class SystemRule {
    public final ArrayList gpus;
    public final String note;
    public final ArrayList reports;
    public final int rank;

    public SystemRule(ArrayList arrayList, int i, ArrayList arrayList2, String str) {
        this.gpus = arrayList;
        this.rank = i;
        this.reports = arrayList2;
        this.note = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SystemRule)) {
            return false;
        }
        SystemRule systemRule = (SystemRule) obj;
        return this.gpus.equals(systemRule.gpus) && this.rank == systemRule.rank && this.reports.equals(systemRule.reports) && this.note.equals(systemRule.note);
    }

    @Override
    public final int hashCode() {
        // Hashes with multiplier 31 in the order gpus, rank, reports, note, matching equals.
        return this.note.hashCode() + ((this.reports.hashCode() + ((Integer.hashCode(this.rank) + (this.gpus.hashCode() * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "SystemRule(gpus=" + this.gpus + ", rank=" + this.rank + ", reports=" + this.reports + ", note=" + this.note + ")";
    }
}
