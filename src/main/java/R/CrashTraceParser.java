package R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Finds the library of the first frame after the crash signal that belongs to a GPU driver.
 */
public abstract class CrashTraceParser {
    /**
     * These are compared against a frame's file name only, while DRIVER_DIRS are compared against
     * the whole path.
     */
    public static final List DRIVER_LIBRARIES = CollectionsKt.listOf(new String[]{"vulkan.", "libvulkan_", "libllvm-qgl", "libllvm-glnext", "libadreno", "libgsl.so", "libGLES_mali", "libmali"});
    public static final List DRIVER_DIRS = CollectionsKt.listOf(new String[]{"/files/drivers/", "/driver_tmp/"});
    public static final Regex FRAME_REGEX = new Regex("#\\d+\\s.*");

    /**
     * Str is an extra library file name to treat as a driver, and an empty value disables it.
     * Returns null when no examined frame matches.
     */
    public static String findDriverFrame(String trace, String str) {
        String fileName;
        String str2;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(trace, "trace");
        List list = SequencesKt.toList(SequencesKt.mapNotNull(StringsKt.lineSequence(trace), new app.render.PictureCodec(27)));
        // Frames after the signal trampoline belong to the crash itself
        Iterator it = CollectionsKt.take(list, 12).iterator();
        // When the trampoline is not among the first 12 frames, i ends as -1, so i + 1 below
        // starts at frame 0.
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            }
            if (StringsKt.contains((String) it.next(), "__kernel_rt_sigreturn", false)) {
                break;
            }
            i++;
        }
        // Starting at i + 1 leaves out the trampoline frame itself.
        Iterable take = CollectionsKt.take(CollectionsKt.drop(list, i + 1), 6);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(take, 10));
        Iterator it2 = take.iterator();
        while (it2.hasNext()) {
            String frame = (String) it2.next();
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(frame, "frame");
            String trimmed = StringsKt.trim(frame).toString();
            Pattern pattern = Pattern.compile("\\s+");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(trimmed, "input");
            Matcher matcher = pattern.matcher(trimmed);
            List parts;
            // Splits on whitespace runs. "#00 pc 0001a2b4 /vendor/lib64/libfoo.so" gives four
            // tokens, and index 3 is the library path.
            if (!matcher.find()) {
                parts = CollectionsKt.listOf(trimmed.toString());
            } else {
                ArrayList tokens = new ArrayList(10);
                int start = 0;
                do {
                    tokens.add(trimmed.subSequence(start, matcher.start()).toString());
                    start = matcher.end();
                } while (matcher.find());
                tokens.add(trimmed.subSequence(start, trimmed.length()).toString());
                parts = tokens;
            }
            // Either "#nn pc <addr> <library>" or a library in parentheses or "<library>+0x..."
            if (parts.size() >= 4 && kotlin.jvm.internal.Intrinsics.areEqual(parts.get(1), "pc")) {
                str2 = (String) parts.get(3);
            } else {
                String locaShader = (String) CollectionsKt.last(parts);
                if (parts.size() >= 3 && StringsKt.startsWith(locaShader, "(", false) && StringsKt.endsWith(locaShader, ")", false)) {
                    // Drops the surrounding parentheses, so "(libfoo.so)" becomes "libfoo.so".
                    str2 = locaShader.substring(1, locaShader.length() - 1);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(str2, "substring(...)");
                } else {
                    String str3 = (String) CollectionsKt.getOrNull(parts, 1);
                    if (str3 != null) {
                        str2 = StringsKt.substringBefore(str3, "+0x", str3);
                    } else {
                        str2 = null;
                    }
                    // A frame of no known shape contributes an empty string rather than null.
                    if (str2 == null) {
                        str2 = "";
                    }
                }
            }
            arrayList.add(str2);
        }
        // First frame that lies in a GPU driver library, a custom driver folder or the given library
        Iterator it3 = arrayList.iterator();
        String str4 = null;
        search:
        while (it3.hasNext()) {
            String candidate = (String) it3.next();
            fileName = StringsKt.substringAfterLast(candidate, '/', candidate);
            List list2 = DRIVER_LIBRARIES;
            if (list2 == null || !list2.isEmpty()) {
                Iterator it4 = list2.iterator();
                while (it4.hasNext()) {
                    if (StringsKt.startsWith(fileName, (String) it4.next(), false)) {
                        str4 = candidate;
                        break search;
                    }
                }
            }
            List list3 = DRIVER_DIRS;
            if (list3 == null || !list3.isEmpty()) {
                Iterator it5 = list3.iterator();
                while (it5.hasNext()) {
                    if (StringsKt.contains(candidate, (String) it5.next(), false)) {
                        str4 = candidate;
                        break search;
                    }
                }
            }
            // Str must equal the whole file name, not just a part of it.
            if (str.length() > 0 && fileName.equals(str)) {
                str4 = candidate;
                break;
            }
        }
        if (str4 != null) {
            return StringsKt.substringAfterLast(str4, '/', str4);
        }
        return null;
    }
}
