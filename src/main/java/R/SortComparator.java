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

/**
 * sortKey chooses both the element type and the ordering; elements of any other type throw
 * ClassCastException.
 */
public final class SortComparator implements Comparator {
    public final int sortKey;

    public SortComparator(int sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.sortKey) {
            case 0:
                return ComparisonsKt.compareValues(((CollectionEntry) obj).sortKey, ((CollectionEntry) obj2).sortKey);
            case 1:
                return ComparisonsKt.compareValues(((ModEntry) ((Map.Entry) obj).getValue()).id, ((ModEntry) ((Map.Entry) obj2).getValue()).id);
            case 2:
                return ComparisonsKt.compareValues((Integer) ((Pair) obj).getFirst(), (Integer) ((Pair) obj2).getFirst());
            case 3:
                // The key is whether the name equals pack.json; as with key 7, false comes first,
                // so pack.json sorts after the other names.
                return ComparisonsKt.compareValues(kotlin.jvm.internal.Intrinsics.areEqual((String) obj, "pack.json"), kotlin.jvm.internal.Intrinsics.areEqual((String) obj2, "pack.json"));
            case 4:
                String name = ((ZipEntry) obj).getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                // Same grouping as key 3, but for zip entries.
                Boolean firstIsPack = StringsKt.endsWith(name, "pack.json", false);
                String name2 = ((ZipEntry) obj2).getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
                return ComparisonsKt.compareValues(firstIsPack, StringsKt.endsWith(name2, "pack.json", false));
            case 5:
                // ApplicationExitInfo exists only from API 30, so key 5 is usable only there.
                return ComparisonsKt.compareValues(((ApplicationExitInfo) obj).getTimestamp(), ((ApplicationExitInfo) obj2).getTimestamp());
            case 6:
                // Case-sensitive name order; key 9 orders the same way.
                return ComparisonsKt.compareValues(((File) obj).getName(), ((File) obj2).getName());
            case 7:
                // Files inside the downloads folder sort first
                File parentFile = ((File) obj).getParentFile();
                Boolean firstOutsideDownloads = Boolean.valueOf(!kotlin.jvm.internal.Intrinsics.areEqual(parentFile != null ? parentFile.getName() : null, Environment.DIRECTORY_DOWNLOADS));
                File parentFile2 = ((File) obj2).getParentFile();
                return ComparisonsKt.compareValues(firstOutsideDownloads, Boolean.valueOf(!kotlin.jvm.internal.Intrinsics.areEqual(parentFile2 != null ? parentFile2.getName() : null, Environment.DIRECTORY_DOWNLOADS)));
            case 8:
                return ComparisonsKt.compareValues(((LabeledValue) obj).label, ((LabeledValue) obj2).label);
            case 9:
                return ComparisonsKt.compareValues(((File) obj).getName(), ((File) obj2).getName());
            case 10:
                // Descending order
                return ComparisonsKt.compareValues(((DriverChoice) obj2).rank, ((DriverChoice) obj).rank);
            case 11:
                // Locale.ROOT keeps the order independent of the device locale, for example the
                // Turkish dotted and dotless i.
                String lowerCase = ((DriverInfo) obj).name.toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                String lowerCase2 = ((DriverInfo) obj2).name.toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                return ComparisonsKt.compareValues(lowerCase, lowerCase2);
            case 12:
                String name3 = ((File) obj).getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name3, "getName(...)");
                Locale locale = Locale.ROOT;
                String lowerCase3 = name3.toLowerCase(locale);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");
                String name4 = ((File) obj2).getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name4, "getName(...)");
                String lowerCase4 = name4.toLowerCase(locale);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase4, "toLowerCase(...)");
                return ComparisonsKt.compareValues(lowerCase3, lowerCase4);
            case 13:
                String name5 = ((File) obj).getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name5, "getName(...)");
                Locale locale2 = Locale.ROOT;
                String lowerCase5 = name5.toLowerCase(locale2);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase5, "toLowerCase(...)");
                String name6 = ((File) obj2).getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name6, "getName(...)");
                String lowerCase6 = name6.toLowerCase(locale2);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase6, "toLowerCase(...)");
                return ComparisonsKt.compareValues(lowerCase5, lowerCase6);
            case 14:
                // Orders by the whole path, so files with the same name in different folders still
                // get a defined order.
                return ComparisonsKt.compareValues(((File) obj).getPath(), ((File) obj2).getPath());
            default:
                // Keys 15 and up sort files by lower-cased name, like keys 12 and 13.
                String name7 = ((File) obj).getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name7, "getName(...)");
                Locale locale3 = Locale.ROOT;
                String lowerCase7 = name7.toLowerCase(locale3);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase7, "toLowerCase(...)");
                String name8 = ((File) obj2).getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name8, "getName(...)");
                String lowerCase8 = name8.toLowerCase(locale3);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase8, "toLowerCase(...)");
                return ComparisonsKt.compareValues(lowerCase7, lowerCase8);
        }
    }
}
