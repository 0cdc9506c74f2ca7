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

/**
 * <p>Checks the disc image you imported against the one the game supports</p>
 *
 * <p>The answer is remembered against the file's size.</p>
 */
public final class DiscVerifier {
    public static W.a_2 hashWorker;

    public static volatile boolean busy;

    public static volatile int hashState = -1;

    public static volatile Map hashes = T.s_2.a;

    public static final DiscVerifier INSTANCE = new DiscVerifier();

    public static volatile boolean failed;

    public static void verify(Context context, GameSettings settings, String source, DiscType discType) {
        ConfigFlags.Companion.getClass();
        ImageSpec spec = ImportResult.findImage(ConfigFlags.titleId, discType == DiscType.INSTALL);
        if (spec == null) {
            return;
        }
        FileChannel channel;
        try {
            channel = ImportResult.openChannel(context, source);
            try {
                long size = channel.size();
                ValueKind cached = cachedHash(settings, source, size);
                if (cached != null) {
                    hashes = T.u_2.W(hashes, new S.a_2(source, cached));
                    A.b_2.k(channel, null);
                    return;
                }
                if (ImportResult.checkLayout(channel, source, spec).layout() != DiscLayout.WHOLE) {
                    A.b_2.k(channel, null);
                    return;
                }
                hashState = 0;
                String sha256 = ImportResult.sha256(channel, new B.i_2(16), new UpdateJob(source, settings));
                if (sha256 == null) {
                    A.b_2.k(channel, null);
                    return;
                }
                ValueKind verdict = e0.f_2.a(sha256, spec.sha256) ? ValueKind.SAME : ValueKind.DIFFERS;
                SharedPreferences prefs = settings.getPrefs();

                String stored = prefs.getString("discHashes", "");
                Map existing = parseHashes(stored != null ? stored : "");
                // Only the entries for the settings' two images are kept.
                AbstractMap kept = new LinkedHashMap();
                Iterator bundle = existing.entrySet().iterator();
                while (bundle.hasNext()) {
                    Map.Entry executable = (Map.Entry) bundle.next();
                    if (!e0.f_2.a((String) executable.getKey(), settings.getGameImage()) && !e0.f_2.a((String) executable.getKey(), settings.getInstallImage())) {
                        continue;
                    }
                    kept.put(executable.getKey(), executable.getValue());
                }
                Map updated = T.u_2.W(kept, new S.a_2(source, new S.a_2(size, verdict)));

                Iterable entries = updated.entrySet();
                String serialized = T.j_2.i0(
                        entries, "\n", null, null,
                        new B.i_2(17), 30);
                prefs.edit().putString("discHashes", serialized).commit();

                hashes = T.u_2.W(hashes, new S.a_2(source, verdict));
                KitBuilder.log(context,
                        "disc image " + ImportResult.displayName(context, source) + ": SHA-256 " + sha256 + ", "
                                + (verdict == ValueKind.SAME ? "the supported disc's" : "not the supported disc's (" + spec.sha256 + ")"));
                A.b_2.k(channel, null);

            } catch (Throwable supporter) {
                try {
                    A.b_2.k(channel, supporter);
                    throw supporter;
                } catch (Throwable throwable) {

                }
            }
        } catch (Throwable throwable) {
        }
    }

    public static Map parseHashes(String hashes) {
        Iterable iterable = m0.j_2.h0(hashes);
        ArrayList collection = new ArrayList();
        for (Object rawEntry : iterable) {

            List parts = m0.j_2.p0((String) rawEntry, new char[]{});

            ValueKind kind = null;

            String tag = (String) T.j_2.g0(2, parts);
            if (tag != null) {
                T.b_2 candidates = new T.b_2(0, ValueKind.entries);
                while (candidates.hasNext()) {
                    ValueKind candidate = (ValueKind) candidates.next();
                    if (e0.f_2.a(candidate.name(), tag)) {
                        kind = candidate;
                        break;
                    }
                }
            }

            String lengthStr = (String) T.j_2.g0(1, parts);

            Long expectedSize = lengthStr != null ? m0.q_2.O(lengthStr) : null;
            S.a_2 entry = parts.size() == 3 && ((CharSequence) parts.get(0)).length() != 0 && kind != null && expectedSize != null ? new S.a_2(parts.get(0), new S.a_2(expectedSize, kind)) : null;

            if (entry != null) collection.add(entry);

        }
        return T.u_2.Y(collection);
    }

    public static ValueKind cachedHash(GameSettings prefs, String path, long length) {
        e0.f_2.e(prefs, "prefs");
        e0.f_2.e(path, "image");
        String stored = prefs.getPrefs().getString("discHashes", "");
        Map result = parseHashes(stored != null ? stored : "");
        S.a_2 entry = (S.a_2) result.get(path);
        ValueKind size = null;
        if (entry != null) {
            // A remembered answer only counts for a file of the same size.
            entry = ((Number) entry.a).longValue() != length ? null : entry;
            size = entry != null ? (ValueKind) entry.b : null;
        }
        return size;
    }

    public final synchronized void startHashing(Context context) {
        e0.f_2.e(context, "context");
        busy = false;
        if (hashWorker != null) {
            failed = true;
            return;
        }
        Context applicationContext = context.getApplicationContext();
        hashWorker = A.b_2.N(true, "disc-hash", 1, new DiagnosticSupplier(applicationContext, 1), 5);
    }
}
