/*
 * An immutable manifest record. The constructor stores id in title, name in version and sha256 in
 * note, so readers must use those field names.
 */
package R;

/** A downloadable camo pack from the release manifest: its id, name, author, URL and SHA-256. */
public final class LinkInfo {
    public final String title;
    public final String version;
    public final String author;
    public final String url;
    public final String note;

    public LinkInfo(String id, String name, String author, String url, String sha256) {
        this.title = id;
        this.version = name;
        this.author = author;
        this.url = url;
        this.note = sha256;
    }
}
