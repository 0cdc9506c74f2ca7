/*
 * Immutable record for a camo pack: its id, display name, author, link, list of camos, previews
 * and two flags. Equality, hashing and the text form each cover all eight fields, so two packs are
 * equal only when every field matches.
 */
package R;

import java.util.ArrayList;
import java.util.List;

public final class CamoPack {
    public final ArrayList camos;
    public final boolean hasGold;
    public final String id;
    public final String name;
    public final Object previews;
    public final boolean bundled;
    public final String author;
    public final String url;

    /**
     * Only id is checked for null here. equals and hashCode call methods on name, author, url,
     * camos and previews directly, so those must be non-null for comparison and hashing to work.
     */
    public CamoPack(String id, String name, String author, String url, ArrayList camos, List previews, boolean hasGold, boolean bundled) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
        this.name = name;
        this.author = author;
        this.url = url;
        this.camos = camos;
        this.previews = previews;
        this.hasGold = hasGold;
        this.bundled = bundled;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CamoPack)) {
            return false;
        }
        CamoPack camoPack = (CamoPack) obj;
        // id uses a null-tolerant comparison and the rest use their own equals. The first field
        // that differs ends the check with false.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.id, camoPack.id) || !this.name.equals(camoPack.name) || !this.author.equals(camoPack.author) || !this.url.equals(camoPack.url) || !this.camos.equals(camoPack.camos) || !this.previews.equals(camoPack.previews) || this.hasGold != camoPack.hasGold || this.bundled != camoPack.bundled) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Folds the fields in the order id, name, author, url, camos, previews, hasGold, bundled,
        // multiplying the running total by 31 before each addition.
        return Boolean.hashCode(this.bundled) + ((Boolean.hashCode(this.hasGold) + ((this.previews.hashCode() + ((this.camos.hashCode() + (this.url.hashCode() + (this.author.hashCode() + (this.name.hashCode() + this.id.hashCode() * 31) * 31) * 31) * 31) * 31)) * 31)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Pack(id=" + this.id + ", name=" + this.name + ", author=" + this.author + ", url=" + this.url + ", camos=" + this.camos + ", previews=" + this.previews + ", hasGold=" + this.hasGold + ", bundled=" + this.bundled + ")";
    }
}
