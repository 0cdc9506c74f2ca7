/*
 * Five categories for PackageEntry.kind, from NOT_A_PACKAGE to INCOMPLETE.
 */
package R;

public enum PackageKind {
    NOT_A_PACKAGE,
    OTHER_GAME,
    OTHER_KIND,
    DAMAGED,
    INCOMPLETE
}
