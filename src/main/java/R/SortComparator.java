/*
 * Provides one Comparator for many sorting jobs: the sortKey given at construction decides how the
 * two elements are cast and which of their keys is compared. Every branch casts without checking,
 * so each comparator may only be used on elements of the type its key expects. Keys are compared
 * with Kotlin's compareValues, under which a null key orders before any non-null key and false
 * orders before true.
 */
package R;

import android.app.ApplicationExitInfo;
import android.os.Environment;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

public final class SortComparator implements Comparator {
    /**
     * Branch selector: 0 to 14 have their own cases, and any other value falls to the default, a
     * case-insensitive order by file name.
     */
    public final int sortKey;

    public SortComparator(int sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.sortKey) {
            case 0:
                return ComparisonsKt.compareValues(((CollectionEntry) first).sortKey, ((CollectionEntry) second).sortKey);
            case 1:
                // Map entries are ordered by the id of their ModEntry value, not by the map key.
                return ComparisonsKt.compareValues(((ModEntry) ((Map.Entry) first).getValue()).id, ((ModEntry) ((Map.Entry) second).getValue()).id);
            case 2:
                // Only the Integer first components are compared, so pairs with equal firsts
                // compare as 0 whatever their seconds are.
                return ComparisonsKt.compareValues((Integer) ((Pair) first).getFirst(), (Integer) ((Pair) second).getFirst());
            case 3:
                // Since false orders before true, the string pack.json goes after every other
                // name, and the other names compare as equal to each other.
                return ComparisonsKt.compareValues(kotlin.jvm.internal.Intrinsics.areEqual((String) first, "pack.json"), kotlin.jvm.internal.Intrinsics.areEqual((String) second, "pack.json"));
            case 4:
                String firstEntryName = ((ZipEntry) first).getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(firstEntryName, "getName(...)");
                // Any entry whose path ends in pack.json, including one inside a folder, goes
                // after the rest; endsWith here is case-sensitive.
                Boolean firstIsPack = StringsKt.endsWith(firstEntryName, "pack.json", false);
                String secondEntryName = ((ZipEntry) second).getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(secondEntryName, "getName(...)");
                return ComparisonsKt.compareValues(firstIsPack, StringsKt.endsWith(secondEntryName, "pack.json", false));
            case 5:
                // Ascending timestamps put the oldest exit record first.
                return ComparisonsKt.compareValues(((ApplicationExitInfo) first).getTimestamp(), ((ApplicationExitInfo) second).getTimestamp());
            case 6:
                // Plain String order is case-sensitive, so B.txt comes before a.txt because
                // uppercase letters have lower code points.
                return ComparisonsKt.compareValues(((File) first).getName(), ((File) second).getName());
            case 7:
                // Files inside the downloads folder sort first
                File firstParent = ((File) first).getParentFile();
                // Only the immediate parent's name is checked, so a file in a subfolder of
                // downloads sorts with the outside files, as does a file with no parent.
                Boolean firstOutsideDownloads = Boolean.valueOf(!kotlin.jvm.internal.Intrinsics.areEqual(firstParent != null ? firstParent.getName() : null, Environment.DIRECTORY_DOWNLOADS));
                File secondParent = ((File) second).getParentFile();
                return ComparisonsKt.compareValues(firstOutsideDownloads, Boolean.valueOf(!kotlin.jvm.internal.Intrinsics.areEqual(secondParent != null ? secondParent.getName() : null, Environment.DIRECTORY_DOWNLOADS)));
            case 8:
                return ComparisonsKt.compareValues(((LabeledValue) first).label, ((LabeledValue) second).label);
            case 9:
                return ComparisonsKt.compareValues(((File) first).getName(), ((File) second).getName());
            case 10:
                // Descending order
                return ComparisonsKt.compareValues(((DriverChoice) second).rank, ((DriverChoice) first).rank);
            case 11:
                String firstDriverName = ((DriverInfo) first).name.toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(firstDriverName, "toLowerCase(...)");
                String secondDriverName = ((DriverInfo) second).name.toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(secondDriverName, "toLowerCase(...)");
                return ComparisonsKt.compareValues(firstDriverName, secondDriverName);
            case 12:
                String firstFileName = ((File) first).getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(firstFileName, "getName(...)");
                Locale locale = Locale.ROOT;
                // Report.TXT and report.txt compare as equal here, and the same holds in the case
                // below and in the default.
                String firstLowerName = firstFileName.toLowerCase(locale);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(firstLowerName, "toLowerCase(...)");
                String secondFileName = ((File) second).getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(secondFileName, "getName(...)");
                String secondLowerName = secondFileName.toLowerCase(locale);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(secondLowerName, "toLowerCase(...)");
                return ComparisonsKt.compareValues(firstLowerName, secondLowerName);
            case 13:
                String firstName = ((File) first).getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(firstName, "getName(...)");
                Locale rootLocale = Locale.ROOT;
                String firstLower = firstName.toLowerCase(rootLocale);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(firstLower, "toLowerCase(...)");
                String secondName = ((File) second).getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(secondName, "getName(...)");
                String secondLower = secondName.toLowerCase(rootLocale);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(secondLower, "toLowerCase(...)");
                return ComparisonsKt.compareValues(firstLower, secondLower);
            case 14:
                // Whole paths compare as strings, so files are grouped by their directory text
                // before their names count.
                return ComparisonsKt.compareValues(((File) first).getPath(), ((File) second).getPath());
            default:
                String leftName = ((File) first).getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(leftName, "getName(...)");
                Locale localeRoot = Locale.ROOT;
                String leftLower = leftName.toLowerCase(localeRoot);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(leftLower, "toLowerCase(...)");
                String rightName = ((File) second).getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rightName, "getName(...)");
                String rightLower = rightName.toLowerCase(localeRoot);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rightLower, "toLowerCase(...)");
                return ComparisonsKt.compareValues(leftLower, rightLower);
        }
    }
}
