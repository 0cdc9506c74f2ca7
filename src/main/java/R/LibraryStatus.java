/*
 * An immutable record of one library check, filled once by the constructor and read through its
 * public fields. statementMatches is boxed so it can hold three states, and a caller must test it
 * for null before unboxing.
 */
package R;

/** What LibraryStatusReporter found about one game library's file. */
public final class LibraryStatus {
    /** The file is the one built on this device, not the package's. */
    public final boolean builtHere;
    public final String statement;
    public final String expectedAbi;
    /** Null without a kit entry for the library. */
    public final Boolean statementMatches;
    public final boolean refused;

    public LibraryStatus(boolean builtHere, String statement, String expectedAbi, Boolean statementMatches, boolean refused) {
        this.builtHere = builtHere;
        this.statement = statement;
        this.expectedAbi = expectedAbi;
        this.statementMatches = statementMatches;
        this.refused = refused;
    }
}
