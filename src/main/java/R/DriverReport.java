/*
 * Value record of one driver report: GPU ranges, a game name or "*", a good flag, a driver name
 * fragment and a source. matches decides whether the report applies to a given GPU, game and
 * driver name. equals, hashCode and toString cover all five fields, so two reports with the same
 * content count as equal in collections.
 */
package R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DriverReport {
    public final ArrayList gpus;
    public final String game;
    public final boolean good;
    public final String driver;
    public final String source;

    public DriverReport(ArrayList gpus, String game, boolean good, String driver, String source) {
        this.gpus = gpus;
        this.game = game;
        this.good = good;
        this.driver = driver;
        this.source = source;
    }

    /**
     * Returns true only when the game passes (an exact name or "*"), at least one GpuRange matches
     * gpu, and the driver fragment is empty or found in driverName. The good flag plays no part.
     */
    public final boolean matches(Gpu gpu, String game, List own, String driverName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(game, "game");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(own, "own");
        boolean anyGame = this.game.equals("*");
        if (!anyGame && !this.game.equals(game)) {
            return false;
        }
        // Without GPU ranges of its own, the report falls back to the given ranges
        ArrayList gpus = this.gpus;
        // Example: a report with no ranges, tested with own = [range A], matches when A matches
        // the GPU. If both lists are empty, it never matches.
        if (gpus.isEmpty()) {
            if (own.isEmpty()) {
                return false;
            }
            Iterator iterator = own.iterator();
            do {
                if (!iterator.hasNext()) {
                    return false;
                }
            } while (!((GpuRange) iterator.next()).matches(gpu));
        } else {
            if (gpus.isEmpty()) {
                return false;
            }
            Iterator it = gpus.iterator();
            do {
                if (!it.hasNext()) {
                    return false;
                }
            } while (!((GpuRange) it.next()).matches(gpu));
        }
        String driver = this.driver;
        // The contains test is case-sensitive (ignoreCase false), so "abc" is not found in "ABC
        // 1.0". An empty driver fragment accepts any driver name.
        if (driver.length() == 0 || kotlin.text.StringsKt.contains(driverName, driver, false)) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DriverReport)) {
            return false;
        }
        DriverReport driverReport = (DriverReport) other;
        return this.gpus.equals(driverReport.gpus) && this.game.equals(driverReport.game) && this.good == driverReport.good && this.driver.equals(driverReport.driver) && this.source.equals(driverReport.source);
    }

    @Override
    public final int hashCode() {
        // Combines the fields in the order gpus, game, good, driver, source, multiplying the
        // running total by 31 at each step, which keeps it consistent with equals.
        int hashCode = this.gpus.hashCode() * 31;
        int withGame = (this.game.hashCode() + hashCode) * 31;
        int withGood = (Boolean.hashCode(this.good) + withGame) * 31;
        int withDriver = (this.driver.hashCode() + withGood) * 31;
        return this.source.hashCode() + withDriver;
    }

    @Override
    public final String toString() {
        return "Report(gpus=" + this.gpus + ", game=" + this.game + ", good=" + this.good + ", driver=" + this.driver + ", source=" + this.source + ")";
    }
}
