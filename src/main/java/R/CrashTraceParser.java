/*
 * Finds which GPU driver library a native crash trace points to. findDriverFrame turns trace lines
 * into frames and, if a signal trampoline frame appears among the first 12, skips everything up to
 * it. It takes up to six frames after that point and pulls a library path out of each frame's
 * text. It returns the file name of the first library that matches a driver name prefix, a driver
 * directory or the caller's extra library name.
 */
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

public abstract class CrashTraceParser {
    /**
     * File name prefixes of driver libraries. They are tested with startsWith against the last
     * path segment, so "libadreno" also matches "libadreno_utils.so".
     */
    public static final List DRIVER_LIBRARIES = CollectionsKt.listOf(new String[]{"vulkan.", "libvulkan_", "libllvm-qgl", "libllvm-glnext", "libadreno", "libgsl.so", "libGLES_mali", "libmali"});
    /**
     * Directory fragments searched for anywhere in the full library path, so a library loaded from
     * either folder counts whatever its file name is.
     */
    public static final List DRIVER_DIRS = CollectionsKt.listOf(new String[]{"/files/drivers/", "/driver_tmp/"});
    /**
     * Describes a frame line that starts with '#', then one or more digits and a whitespace
     * character, such as "#03 pc 0004 libfoo.so".
     */
    public static final Regex FRAME_REGEX = new Regex("#\\d+\\s.*");

    /**
     * extraLibrary is an extra library file name to treat as a driver, and an empty value disables it.
     * Returns null when no examined frame matches.
     */
    public static String findDriverFrame(String trace, String extraLibrary) {
        String fileName;
        String library;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(trace, "trace");
        // Each trace line goes through the mapper, which drops the lines it maps to null. The
        // lines that remain form the frame list, in trace order.
        List frames = SequencesKt.toList(SequencesKt.mapNotNull(StringsKt.lineSequence(trace), new app.render.PictureCodec(27)));
        // Frames after the signal trampoline belong to the crash itself
        Iterator it = CollectionsKt.take(frames, 12).iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                // If none of the first 12 frames is the trampoline, i becomes -1, so drop(i + 1)
                // drops nothing and the search starts at frame 0. Example: a trampoline at index 2
                // gives drop(3), so frames 3 to 8 are examined.
                i = -1;
                break;
            }
            if (StringsKt.contains((String) it.next(), "__kernel_rt_sigreturn", false)) {
                break;
            }
            i++;
        }
        // At most six frames are examined, and a shorter trace simply yields fewer.
        Iterable examined = CollectionsKt.take(CollectionsKt.drop(frames, i + 1), 6);
        ArrayList frameLibraries = new ArrayList(CollectionsKt.collectionSizeOrDefault(examined, 10));
        Iterator frameIterator = examined.iterator();
        while (frameIterator.hasNext()) {
            String frame = (String) frameIterator.next();
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(frame, "frame");
            String trimmed = StringsKt.trim(frame).toString();
            // The trimmed frame is split on runs of whitespace. Because it was trimmed, no token
            // is empty, except that a blank frame gives a single empty token.
            Pattern pattern = Pattern.compile("\\s+");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(trimmed, "input");
            Matcher matcher = pattern.matcher(trimmed);
            List parts;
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
                // Example: "#00 pc 0001a2b4 /vendor/lib64/libadreno.so" has four tokens with "pc"
                // second, so the fourth token, the path, is taken.
                library = (String) parts.get(3);
            } else {
                String lastToken = (String) CollectionsKt.last(parts);
                if (parts.size() >= 3 && StringsKt.startsWith(lastToken, "(", false) && StringsKt.endsWith(lastToken, ")", false)) {
                    // Strips the surrounding parentheses, so "(libgsl.so)" gives "libgsl.so".
                    library = lastToken.substring(1, lastToken.length() - 1);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(library, "substring(...)");
                } else {
                    String secondToken = (String) CollectionsKt.getOrNull(parts, 1);
                    if (secondToken != null) {
                        // Otherwise the second token is used up to "+0x", so "libmali.so+0x1f0"
                        // gives "libmali.so". A token without "+0x" is kept whole, and a frame
                        // with one token gives an empty string.
                        library = StringsKt.substringBefore(secondToken, "+0x", secondToken);
                    } else {
                        library = null;
                    }
                    if (library == null) {
                        library = "";
                    }
                }
            }
            frameLibraries.add(library);
        }
        // First frame that lies in a GPU driver library, a custom driver folder or the given library
        Iterator libraryIterator = frameLibraries.iterator();
        // An empty library string never matches, because no prefix or folder fragment is empty and
        // an empty extraLibrary is skipped.
        String driverFrame = null;
        search:
        while (libraryIterator.hasNext()) {
            String candidate = (String) libraryIterator.next();
            // The prefix and name tests use the text after the last '/', or the whole string when
            // it has no slash.
            fileName = StringsKt.substringAfterLast(candidate, '/', candidate);
            List driverLibraries = DRIVER_LIBRARIES;
            if (driverLibraries == null || !driverLibraries.isEmpty()) {
                Iterator prefixIterator = driverLibraries.iterator();
                while (prefixIterator.hasNext()) {
                    if (StringsKt.startsWith(fileName, (String) prefixIterator.next(), false)) {
                        driverFrame = candidate;
                        break search;
                    }
                }
            }
            List driverDirs = DRIVER_DIRS;
            if (driverDirs == null || !driverDirs.isEmpty()) {
                Iterator dirIterator = driverDirs.iterator();
                while (dirIterator.hasNext()) {
                    if (StringsKt.contains(candidate, (String) dirIterator.next(), false)) {
                        driverFrame = candidate;
                        break search;
                    }
                }
            }
            // extraLibrary must equal the whole file name, not just a part of it.
            if (extraLibrary.length() > 0 && fileName.equals(extraLibrary)) {
                driverFrame = candidate;
                // A plain break is enough here, since this test sits directly in the outer loop
                // and no inner loop is open.
                break;
            }
        }
        if (driverFrame != null) {
            // Only the file name of the matched path is returned, so
            // "/data/x/files/drivers/libvulkan_custom.so" gives "libvulkan_custom.so".
            return StringsKt.substringAfterLast(driverFrame, '/', driverFrame);
        }
        return null;
    }
}
