/*
 * Holds one catalogue entry as eighteen final fields, with value-based equals, hashCode and
 * toString, and answers two questions about a Gpu. supportsGpu says whether the entry applies at a
 * given API level. rankOf gives the rank for that GPU, taken from the first matching rankFor rule
 * or otherwise from the default rank.
 */
package R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ManifestEntry {
    public final String id;
    public final String name;
    public final String version;
    public final String kind;
    public final String source;
    public final String url;
    public final String asset;
    public final String sha256;
    public final long size;
    public final String library;
    public final String licence;
    public final boolean auto;
    public final int minApi;
    /**
     * Holds GpuRange objects, as the cast in supportsGpu shows; an empty list means no GPU is
     * supported.
     */
    public final ArrayList gpus;
    public final int rank;
    /**
     * Holds pairs of a GpuRange list and a Number rank, which rankOf reads in order.
     */
    public final ArrayList rankFor;
    public final ArrayList reports;
    public final String note;

    public ManifestEntry(String id, String name, String version, String kind, String source, String url, String asset, String sha256, long size, String library, String licence, boolean auto, int minApi, ArrayList gpus, int rank, ArrayList rankFor, ArrayList reports, String note) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.kind = kind;
        this.source = source;
        this.url = url;
        this.asset = asset;
        this.sha256 = sha256;
        this.size = size;
        this.library = library;
        this.licence = licence;
        this.auto = auto;
        this.minApi = minApi;
        this.gpus = gpus;
        this.rank = rank;
        this.rankFor = rankFor;
        this.reports = reports;
        this.note = note;
    }

    /**
     * Both conditions must hold: apiLevel is at least minApi, and some range in gpus matches. For
     * example, minApi 29 with apiLevel 28 gives false whatever gpus holds.
     */
    public final boolean supportsGpu(Gpu gpu, int apiLevel) {
        if (apiLevel >= this.minApi) {
            ArrayList arrayList = this.gpus;
            if (!arrayList.isEmpty()) {
                for (final Object obj : arrayList) {
                    if (((GpuRange) obj).matches(gpu)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The first pair whose list contains a matching range wins, even when a later pair also
     * matches. With rankFor [([A 100..199], 5), ([A 150..159], 9)], a GPU of vendor A model 155
     * gets 5, and model 300 gets rank.
     */
    public final int rankOf(Gpu gpu) {
        Object obj = null;
        Iterator it = this.rankFor.iterator();
        search:
        while (it.hasNext()) {
            final Object next = it.next();
            List iterable = (List) ((kotlin.Pair) next).getFirst();
            // an empty range list matches no GPU
            if (iterable != null && iterable.isEmpty()) {
                continue;
            }
            for (final Object range : iterable) {
                if (((GpuRange) range).matches(gpu)) {
                    obj = next;
                    break search;
                }
            }
        }
        final kotlin.Pair pair = (kotlin.Pair) obj;
        return (pair != null) ? ((Number) pair.getSecond()).intValue() : this.rank;
    }

    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ManifestEntry)) {
            return false;
        }
        final ManifestEntry manifestEntry = (ManifestEntry)o;
        // gpus, rankFor and reports are compared element by element through ArrayList.equals, so
        // two entries are equal only when their lists hold equal items in the same order.
        return this.id.equals(manifestEntry.id) && this.name.equals(manifestEntry.name) && this.version.equals(manifestEntry.version) && this.kind.equals(manifestEntry.kind) && this.source.equals(manifestEntry.source) && this.url.equals(manifestEntry.url) && this.asset.equals(manifestEntry.asset) && this.sha256.equals(manifestEntry.sha256) && this.size == manifestEntry.size && this.library.equals(manifestEntry.library) && this.licence.equals(manifestEntry.licence) && this.auto == manifestEntry.auto && this.minApi == manifestEntry.minApi && this.gpus.equals(manifestEntry.gpus) && this.rank == manifestEntry.rank && this.rankFor.equals(manifestEntry.rankFor) && this.reports.equals(manifestEntry.reports) && this.note.equals(manifestEntry.note);
    }

    @Override
    public final int hashCode() {
        // Combines the same eighteen fields as equals, in the same order, so equal entries always
        // hash alike.
        return ((((((((((((((((this.id.hashCode() * 31 + this.name.hashCode()) * 31 + this.version.hashCode()) * 31 + this.kind.hashCode()) * 31 + this.source.hashCode()) * 31 + this.url.hashCode()) * 31 + this.asset.hashCode()) * 31 + this.sha256.hashCode()) * 31 + Long.hashCode(this.size)) * 31 + this.library.hashCode()) * 31 + this.licence.hashCode()) * 31 + Boolean.hashCode(this.auto)) * 31 + Integer.hashCode(this.minApi)) * 31 + this.gpus.hashCode()) * 31 + Integer.hashCode(this.rank)) * 31 + this.rankFor.hashCode()) * 31 + this.reports.hashCode()) * 31 + this.note.hashCode();
    }

    @Override
    public final String toString() {
        return "Entry(id=" + this.id + ", name=" + this.name + ", version=" + this.version + ", kind=" + this.kind + ", source=" + this.source + ", url=" + this.url + ", asset=" + this.asset + ", sha256=" + this.sha256 + ", size=" + this.size + ", library=" + this.library + ", licence=" + this.licence + ", auto=" + this.auto + ", minApi=" + this.minApi + ", gpus=" + this.gpus + ", rank=" + this.rank + ", rankFor=" + this.rankFor + ", reports=" + this.reports + ", note=" + this.note + ")";
    }
}
