/*
 * Holds a Uri with a name and a size in bytes, all set once at construction.
 */
package R;

import android.net.Uri;

public final class UriEntry {
    public final String name;
    public final long sizeBytes;
    public final Uri uri;

    public UriEntry(Uri uri, String name, long sizeBytes) {
        this.uri = uri;
        this.name = name;
        this.sizeBytes = sizeBytes;
    }
}
