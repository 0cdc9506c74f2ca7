/*
 * Holds one flag's number, name and state in final fields, so a change means building a new entry.
 */
package R;

/** One numbered flag with a name and an on/off state; TextParsers 18 and 19 read and write its line. */
public final class FlagEntry {
    public final int id;
    public final String name;
    public final boolean enabled;

    public FlagEntry(int id, String name, boolean enabled) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
    }
}
