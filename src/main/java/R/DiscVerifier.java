/*
 * Decides whether an imported disc image is the supported one by hashing it with SHA-256 and
 * comparing the result with the expected image spec. Each verdict is stored in shared preferences,
 * keyed by path and tied to the file's size. verify runs the whole check and publishes its
 * progress through hashState and its verdicts through the hashes map. parseHashes and cachedHash
 * read the stored verdicts back, so an unchanged file is not hashed twice. startHashing starts a
 * background worker only when none is recorded.
 */
package R;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.channels.FileChannel;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * <p>Checks the disc image you imported against the one the game supports</p>
 *
 * <p>The answer is remembered against the file's size.</p>
 */
public final class DiscVerifier {
    public static Thread hashWorker;

    public static volatile boolean busy;

    /**
     * -1 until a hash starts, then 0, then each percent that the hashing reports.
     */
    public static volatile int hashState = -1;

    /**
     * Image path to verdict; each change builds a new map instead of mutating this one, so readers
     * on other threads always see a whole map.
     */
    public static volatile Map hashes = MapsKt.emptyMap();

    public static final DiscVerifier INSTANCE = new DiscVerifier();

    /**
     * Set when startHashing is called while a worker is already recorded.
     */
    public static volatile boolean failed;

    /**
     * Returns without a new verdict when no supported image is known for the disc type, when the
     * layout is not WHOLE, when hashing yields null, or when anything throws, including the open;
     * the channel is closed on every path after it opens.
     */
    public static void verify(Context context, SettingsStore settings, String source, DiscType discType) {
        ImageSpec spec = ImportResult.findImage(ConfigFlags.titleId, discType == DiscType.INSTALL);
        if (spec == null) {
            return;
        }
        FileChannel channel;
        try {
            channel = ImportResult.openChannel(context, source);
            try {
                long size = channel.size();
                // A verdict stored for this path with the same size is reused instead of hashing
                // again.
                ValueKind cached = cachedHash(settings, source, size);
                if (cached != null) {
                    hashes = MapsKt.plus(hashes, new Pair(source, cached));
                    CloseableKt.closeFinally(channel, null);
                    return;
                }
                if (ImportResult.checkLayout(channel, source, spec).layout() != DiscLayout.WHOLE) {
                    CloseableKt.closeFinally(channel, null);
                    return;
                }
                hashState = 0;
                String sha256 = ImportResult.sha256(channel, percent -> {
                    hashState = percent;
                    return Unit.INSTANCE;
                }, new UpdateJob(source, 24, settings));
                if (sha256 == null) {
                    CloseableKt.closeFinally(channel, null);
                    return;
                }
                ValueKind verdict = Intrinsics.areEqual(sha256, spec.sha256) ? ValueKind.SAME : ValueKind.DIFFERS;
                SharedPreferences prefs = settings.getPrefs();

                String stored = prefs.getString("discHashes", "");
                Map existing = parseHashes(stored != null ? stored : "");
                // Only the entries for the settings' two images are kept.
                AbstractMap kept = new LinkedHashMap();
                Iterator bundle = existing.entrySet().iterator();
                while (bundle.hasNext()) {
                    Map.Entry executable = (Map.Entry) bundle.next();
                    if (!Intrinsics.areEqual((String) executable.getKey(), settings.getDiscImage()) && !Intrinsics.areEqual((String) executable.getKey(), settings.getInstallDiscImage())) {
                        continue;
                    }
                    kept.put(executable.getKey(), executable.getValue());
                }
                // A later Pair wins in plus, so the new verdict replaces any earlier one for the
                // same path.
                Map updated = MapsKt.plus(kept, new Pair(source, new Pair(size, verdict)));

                Iterable entries = updated.entrySet();
                String serialized = CollectionsKt.joinToString(
                        entries, "\n", "", "", -1, "...",
                        (kotlin.jvm.functions.Function1) new app.render.PictureCodec(17));
                // commit writes synchronously, so the stored list is in place before the verdict
                // is published below.
                prefs.edit().putString("discHashes", serialized).commit();

                hashes = MapsKt.plus(hashes, new Pair(source, verdict));
                KitBuilder.appendReport(context,
                        "disc image " + ImportResult.displayName(context, source) + ": SHA-256 " + sha256 + ", "
                                + (verdict == ValueKind.SAME ? "the supported disc's" : "not the supported disc's (" + spec.sha256 + ")"));
                CloseableKt.closeFinally(channel, null);

            } catch (Throwable supporter) {
                try {
                    CloseableKt.closeFinally(channel, supporter);
                    throw supporter;
                } catch (Throwable throwable) {

                }
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Turns the stored text into a map of path to (size, verdict). A line is kept only if it has
     * exactly three tab-separated parts, a non-empty path, a size that parses as a long and a
     * verdict that matches a ValueKind name exactly. For example, a.iso, 7 and SAME joined by tabs
     * gives a.iso → (7, SAME), while a lowercase "same" is dropped. For a repeated path, the last
     * line wins.
     */
    public static Map parseHashes(String hashes) {
        Iterable iterable = StringsKt.lines(hashes);
        ArrayList collection = new ArrayList();
        for (Object rawEntry : iterable) {

            List parts = StringsKt.split((String) rawEntry, new char[]{'\t'}, false, 0);

            ValueKind kind = null;

            String tag = (String) CollectionsKt.getOrNull(parts, 2);
            if (tag != null) {
                Iterator candidates = CollectionsKt.listOf(ValueKind.values()).iterator();
                while (candidates.hasNext()) {
                    ValueKind candidate = (ValueKind) candidates.next();
                    if (Intrinsics.areEqual(candidate.name(), tag)) {
                        kind = candidate;
                        break;
                    }
                }
            }

            String lengthStr = (String) CollectionsKt.getOrNull(parts, 1);

            Long expectedSize = lengthStr != null ? StringsKt.toLongOrNull(lengthStr) : null;
            Pair entry = parts.size() == 3 && ((CharSequence) parts.get(0)).length() != 0 && kind != null && expectedSize != null ? new Pair(parts.get(0), new Pair(expectedSize, kind)) : null;

            if (entry != null) collection.add(entry);

        }
        return MapsKt.toMap(collection);
    }

    /**
     * Gives null when no verdict is stored for the path: a verdict stored with size 7 is ignored
     * for a file of length 8.
     */
    public static ValueKind cachedHash(SettingsStore prefs, String path, long length) {
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        Intrinsics.checkNotNullParameter(path, "image");
        String stored = prefs.getPrefs().getString("discHashes", "");
        Map result = parseHashes(stored != null ? stored : "");
        Pair entry = (Pair) result.get(path);
        ValueKind size = null;
        if (entry != null) {
            // A remembered answer only counts for a file of the same size.
            entry = ((Number) entry.getFirst()).longValue() != length ? null : entry;
            size = entry != null ? (ValueKind) entry.getSecond() : null;
        }
        return size;
    }

    /**
     * Synchronized so that two callers cannot both see no worker and each start one. The worker
     * gets the application context and runs as a daemon thread at priority 1.
     */
    public final synchronized void startHashing(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        busy = false;
        if (hashWorker != null) {
            failed = true;
            return;
        }
        Context applicationContext = context.getApplicationContext();
        hashWorker = ThreadsKt.thread(true, true, null, "disc-hash", 1, (kotlin.jvm.functions.Function0) new DiagnosticSupplier(applicationContext, 1));
    }
}
