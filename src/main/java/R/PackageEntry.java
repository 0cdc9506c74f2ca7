/*
 * Describes one inspected package: its kind, name, whether it is supported, a major and minor
 * version, size and flags.
 */
package R;

public final class PackageEntry {
    public final PackageKind kind;
    public final String name;
    public final boolean supported;
    public final int major;
    public final int minor;
    public final long size;
    public final int flags;

    public PackageEntry(PackageKind kind, String name, boolean supported, int major, int minor, long size, int flags) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
        this.kind = kind;
        this.name = name;
        this.supported = supported;
        this.major = major;
        this.minor = minor;
        this.size = size;
        this.flags = flags;
    }

    /**
     * Bit 2 of mask blanks the name and bit 64 zeroes flags; supported, versions and size become
     * false or 0. Mask 66 sets both.
     */
    public PackageEntry(PackageKind kind, String name, int flags, int mask) {
        this(kind, (mask & 2) != 0 ? "" : name, false, 0, 0, 0L, (mask & 64) != 0 ? 0 : flags);
    }
}
