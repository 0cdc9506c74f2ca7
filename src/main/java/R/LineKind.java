package R;

/** Kind of a formatted text line. */
public enum LineKind {HEADING, BULLET, TEXT, GAP}
