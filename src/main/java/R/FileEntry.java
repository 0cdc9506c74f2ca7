/*
 * One measured disc image: its display name, its size in bytes or -1 if unreadable, and its hash
 * status or null.
 */
package R;

public final class FileEntry {
    public final String path;
    public final long size;
    public final ValueKind status;

    public FileEntry(String path, long size, ValueKind status) {
        this.path = path;
        this.size = size;
        this.status = status;
    }
}
