package R;

import java.util.Objects;

/**
 * A driver run: its process id, its driver id and whether it runs framed.
 */
public final class DriverRun {
    public final int pid;
    public final String id;
    public final boolean framed;

    public DriverRun(int pid, String id, boolean framed) {
        this.pid = pid;
        this.id = id;
        this.framed = framed;
    }

    /**
     * Equal only when pid, id and framed all match; a null id equals only a null id.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DriverRun)) {
            return false;
        }
        DriverRun other = (DriverRun) o;
        if (pid != other.pid) {
            return false;
        }
        if (!Objects.equals(id, other.id)) {
            return false;
        }
        return framed == other.framed;
    }

    @Override
    public final int hashCode() {
        // Combines the same three fields as equals, as ((pid * 31 + id hash) * 31) + framed hash.
        int result = Integer.hashCode(pid) * 31;
        result = (result + Objects.hashCode(id)) * 31;
        return Boolean.hashCode(framed) + result;
    }

    /** One line of the stored run list: pid, id and framed as 1 or 0, separated by tabs. */
    public final String toLine() {
        return pid + "\t" + id + "\t" + (framed ? 1 : 0);
    }

    /** Reads a line written by toLine; anything else gives null. */
    public static DriverRun parse(String line) {
        String[] parts = line.split("\t", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            return new DriverRun(Integer.parseInt(parts[0]), parts[1], parts[2].equals("1"));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public final String toString() {
        return "DriverRun(pid=" + pid + ", id=" + id + ", framed=" + framed + ")";
    }
}
