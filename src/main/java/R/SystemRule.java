/*
 * Immutable value holding GPU ranges, an integer rank, a list of reports and a note. equals
 * compares all four fields, with the lists compared element by element. hashCode combines the same
 * fields with the usual factor of 31, so equal rules hash alike.
 */
package R;

import java.util.ArrayList;

public final class SystemRule {
    public final ArrayList gpus;
    public final String note;
    public final ArrayList reports;
    public final int rank;

    public SystemRule(ArrayList gpus, int rank, ArrayList reports, String note) {
        this.gpus = gpus;
        this.rank = rank;
        this.reports = reports;
        this.note = note;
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
        // Combines the fields in the order gpus, rank, reports, note, multiplying the running
        // total by 31 before adding each next field's hash.
        return this.note.hashCode() + ((this.reports.hashCode() + ((Integer.hashCode(this.rank) + (this.gpus.hashCode() * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "SystemRule(gpus=" + this.gpus + ", rank=" + this.rank + ", reports=" + this.reports + ", note=" + this.note + ")";
    }
}
