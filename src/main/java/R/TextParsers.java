/*
 * Packs many small conversions into one class, with the mode fixed at construction choosing what
 * the one-argument invoke does. Some modes format bytes as two-digit hex or display modes as
 * refresh-rate text. Others parse key=value, tab-separated or flag lines into pairs or FlagEntry
 * records, or open files for writing. The two-argument invoke ignores mode and publishes build
 * progress to KitBuilder. Any throwable raised inside the one-argument invoke is passed back out
 * unchanged through rethrow.
 */
package R;

import android.view.Display;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

import com.mw2.recomp.NativeBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TextParsers<T, V> implements Function1<T, V>, Function2<T, T, V> {
    /**
     * Chooses the branch in the one-argument invoke; 9 has no case of its own and, like any value
     * above 25, falls to the default hex formatter.
     */
    public final int mode;

    public TextParsers(int mode) {
        this.mode = mode;
    }

    @Override
    public Object invoke(Object built, Object total) {
        // Cancellation is checked on every progress tick, before the new state is published.
        KitBuilder.checkCancelled();
        // Both arguments are cast to int, so callers must pass Integers; each call replaces
        // KitBuilder.progress with a fresh TOOLCHAIN-stage state holding the built and total
        // counts.
        KitBuilder.progress = new StepState(true, RecompStage.TOOLCHAIN, null, (int)built, (int)total, 484);
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object arg) {
        try {
            Object result = null;
            boolean falseValue = false;
            switch (this.mode) {
                case 0: {
                    long peerId = (Long) arg;
                    NativeBridge.INSTANCE.nativeLanJoinPeer(peerId);
                    return Unit.INSTANCE;
                }
                case 1: {
                    Display.Mode displayMode = (Display.Mode) arg;
                    // getRefreshRate returns a float, so a 60 Hz mode prints as 60.0 Hz.
                    return displayMode.getRefreshRate() + " Hz";
                }
                case 2: {
                    String s = (String) arg;
                    Intrinsics.checkNotNullParameter(s, "it");
                    // Blank covers empty and whitespace-only strings, so "  " gives false.
                    return !StringsKt.isBlank(s);
                }
                case 3: {
                    Display.Mode displayMode = (Display.Mode) arg;
                    return displayMode.getModeId() + ": " + displayMode.getRefreshRate() + " Hz";
                }
                case 4: {
                    String symbol = (String) arg;
                    Intrinsics.checkNotNullParameter(symbol, "it");
                    // Only a leading __imp__ is removed, so __imp__Foo becomes Foo and any other
                    // string is returned unchanged.
                    return StringsKt.removePrefix(symbol, "__imp__");
                }
                case 5: {
                    Object[] args = new Object[1];
                    // For a Byte argument, %x formats negative values as unsigned, so -1 gives ff
                    // and 10 gives 0a.
                    Byte value = (Byte) arg;
                    args[0] = value;
                    value.byteValue();
                    return String.format(Locale.US, "%02x", Arrays.copyOf(args, 1));
                }
                case 6: {
                    File file = (File) arg;
                    Intrinsics.checkNotNullParameter(file, "it");
                    // Each call opens a new stream that truncates any existing file, and the
                    // caller must close it.
                    return new FileOutputStream(file);
                }
                case 7: {
                    File file = (File) arg;
                    Intrinsics.checkNotNullParameter(file, "it");
                    return new FileOutputStream(file);
                }
                case 8: {
                    Object[] args = new Object[1];
                    Byte value = (Byte) arg;
                    args[0] = value;
                    value.byteValue();
                    return String.format(Locale.US, "%02x", Arrays.copyOf(args, 1));
                }
                case 10: {
                    String s = (String) arg;
                    Intrinsics.checkNotNullParameter(s, "it");
                    // Accepts only whole lines wrapped as PPC_FUNC(...);, so PPC_FUNC(x); gives
                    // true, while the same text with a trailing space gives false.
                    return StringsKt.startsWith(s, "PPC_FUNC(", false) && StringsKt.endsWith(s, ");", false) ? true : falseValue;
                }
                case 11: {
                    File file = (File) arg;
                    Intrinsics.checkNotNullParameter(file, "it");
                    // Wraps the path in double quotes without escaping any quotes inside it.
                    return "\"" + file.getPath() + "\"";
                }
                case 12: {
                    Object[] args = new Object[1];
                    Byte value = (Byte) arg;
                    args[0] = value;
                    value.byteValue();
                    return String.format(Locale.US, "%02x", Arrays.copyOf(args, 1));
                }
                case 13: {
                    Pair pair = (Pair) arg;
                    Intrinsics.checkNotNullParameter(pair, "<destruct>");
                    String key = (String) pair.getFirst();
                    String value = (String) pair.getSecond();
                    // A key missing from RunReport.labels is used as its own label, and an empty
                    // value prints as -, so ("os", "") becomes os: - when os has no label.
                    String label = (String) ((Map) RunReport.labels).get(key);
                    return (label != null ? label : key) + ": " + String.valueOf(value.length() == 0 ? "-" : value);
                }
                case 14: {
                    MatchResult match = (MatchResult) arg;
                    Intrinsics.checkNotNullParameter(match, "it");
                    // Group 1 is the key, and the value comes from group 2, or from group 3 when
                    // group 2 matched the empty string.
                    Object key = match.getGroupValues().get(1);
                    CharSequence sequence = (CharSequence) match.getGroupValues().get(2);
                    CharSequence value = sequence.length() == 0 ? (String) match.getGroupValues().get(3) : sequence;
                    return new Pair(key, value);
                }
                case 15: {
                    String line = (String) arg;
                    Intrinsics.checkNotNullParameter(line, "line");
                    // index > 0 rejects lines with no = and lines that start with =, which return
                    // null; only the first = splits, so a=b=c gives (a, b=c).
                    int index = StringsKt.indexOf(line, '=', 0, false);
                    if (index > 0) {
                        String key = line.substring(0, index);
                        Intrinsics.checkNotNullExpressionValue(key, "substring(...)");
                        String value = line.substring(index + 1);
                        Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                        result = new Pair(key, value);
                    }
                    return result;
                }
                case 16: {
                    Object[] args = new Object[1];
                    // Masking with 0xff turns the byte into a non-negative int before formatting,
                    // so -1 becomes 255 and prints as ff, the same text the Byte cases give.
                    byte byteValue = (Byte) arg;
                    Locale locale = Locale.US;
                    args[0] = byteValue & 0xff;
                    return String.format(locale, "%02x", Arrays.copyOf(args, 1));
                }
                case 17: {
                    Map.Entry entry = (Map.Entry) arg;
                    Intrinsics.checkNotNullParameter(entry, "it");
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    return key + "=" + value;
                }
                case 18: {
                    String line = (String) arg;
                    Intrinsics.checkNotNullParameter(line, "line");
                    // Splits on every tab and accepts only exactly three fields with an integer
                    // first field, so 7<tab>name<tab>1 gives FlagEntry(7, name, true). Any third
                    // field other than 1 means false, and every other line gives null.
                    List fields = StringsKt.split(line, new char[]{'\t'}, false, 0);
                    String first = (String) CollectionsKt.getOrNull(fields, 0);
                    Integer id;
                    if (first != null) {
                        id = StringsKt.toIntOrNull(first);
                    } else {
                        id = null;
                    }
                    return fields.size() == 3 && id != null
                            ? new FlagEntry(id.intValue(), (String) fields.get(1), Intrinsics.areEqual(fields.get(2), "1")) : result;
                }
                case 19: {
                    FlagEntry entry = (FlagEntry) arg;
                    Intrinsics.checkNotNullParameter(entry, "it");
                    // Writes the three-field tab format that mode 18 parses, with enabled as 1 or
                    // 0, so the two round-trip as long as the name contains no tab.
                    return entry.id + "\t" + entry.name + "\t" + (entry.enabled ? 1 : 0);
                }
                case 20: {
                    String s = (String) arg;
                    Intrinsics.checkNotNullParameter(s, "it");
                    return s.length() > 0 ? true : falseValue;
                }
                case 21: {
                    String s = (String) arg;
                    Intrinsics.checkNotNullParameter(s, "it");
                    return "driver self-test ".concat(s);
                }
                case 22: {
                    String line = (String) arg;
                    Intrinsics.checkNotNullParameter(line, "line");
                    // Splits the same way as mode 15 but on the first tab, so keys cannot contain
                    // tabs while values can.
                    int index = StringsKt.indexOf(line, '\t', 0, false);
                    if (index > 0) {
                        String key = line.substring(0, index);
                        Intrinsics.checkNotNullExpressionValue(key, "substring(...)");
                        String value = line.substring(index + 1);
                        Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                        result = new Pair(key, value);
                    }
                    return result;
                }
                case 23: {
                    Map.Entry entry = (Map.Entry) arg;
                    Intrinsics.checkNotNullParameter(entry, "it");
                    Object key = entry.getKey();
                    // Newlines and tabs in the value become spaces, so each entry stays on one
                    // line and splits back at its first tab under mode 22, provided the key has no
                    // tab.
                    String value = StringsKt.replace(StringsKt.replace((String) entry.getValue(), '\n', ' ', false), '\t', ' ', false);
                    return key + "\t" + value;
                }
                case 24: {
                    File file = (File) arg;
                    Intrinsics.checkNotNullParameter(file, "it");
                    // isFile is false both for directories and for paths that do not exist.
                    return file.isFile();
                }
                case 25: {
                    Object[] args = new Object[1];
                    Byte value = (Byte) arg;
                    args[0] = value;
                    value.byteValue();
                    return String.format(Locale.US, "%02x", Arrays.copyOf(args, 1));
                }
                default: {
                    Object[] args = new Object[1];
                    Byte value = (Byte) arg;
                    args[0] = value;
                    value.byteValue();
                    return String.format(Locale.US, "%02x", Arrays.copyOf(args, 1));
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as FileNotFoundException from modes 6 and 7, leave this
            // invoke, which declares none, without being wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable inThrow) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T)inThrow;
    }
}
