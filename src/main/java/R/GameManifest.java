/*
 * Parses one game manifest JSON object into typed fields and links it to the matching game flavor.
 * Every key read here is required, and a missing key or a wrong type makes the constructor throw
 * JSONException. String lists are read through KitBuilder.getStringList, while versions are read
 * here as longs. The game field comes from comparing each ConfigFlags.flavors id with library.
 */
package R;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public final class GameManifest {
    public final String library;
    public final String executable;
    public final ArrayList<String> sha256Hashes;
    public final ArrayList<Long> versions;
    public final String folder;
    public final boolean fromUpdate;
    public final ArrayList<String> discSha256;
    public final String toml;
    public final String tables;
    public final String tree;
    public final ArrayList<String> defines;
    public final String expectedAbi;
    public final ArrayList<String> earlierAbis;
    public final ConfigFlags game;

    public GameManifest(JSONObject json) throws JSONException {
        this.library = json.getString("library");
        this.executable = json.getString("executable");
        this.sha256Hashes = KitBuilder.getStringList(json, "sha256");
        // versions must be a JSON array, and each element is read with getLong in order; for
        // example, [3, 5] becomes 3L, 5L.
        JSONArray versionsJson = json.getJSONArray("versions");
        IntRange indices = RangesKt.until(0, versionsJson.length());
        ArrayList versionList = new ArrayList(versionsJson.length());
        IntIterator iterator = indices.iterator();
        while (iterator.hasNext()) {
            versionList.add(Long.valueOf(versionsJson.getLong(iterator.nextInt())));
        }
        this.versions = versionList;
        this.folder = json.getString("folder");
        this.fromUpdate = json.getBoolean("fromUpdate");
        this.discSha256 = KitBuilder.getStringList(json, "discSha256");
        this.toml = json.getString("toml");
        this.tables = json.getString("tables");
        this.tree = json.getString("tree");
        this.defines = KitBuilder.getStringList(json, "defines");
        this.expectedAbi = json.getString("expectedAbi");
        this.earlierAbis = KitBuilder.getStringList(json, "earlierAbis");
        // The game is the first flavor whose id equals library. It stays null when no flavor
        // matches, so callers must allow a null game.
        Iterator flavorIterator = ConfigFlags.flavors.iterator();
        Object match = null;
        // The loop stops at the first match, so a later flavor with the same id is never chosen.
        do {
            if (!flavorIterator.hasNext()) {
                break;
            }
            Object candidate = flavorIterator.next();
            if (((ConfigFlags) candidate).id.equals(this.library)) {
                match = candidate;
                break;
            }
        } while (true);
        this.game = (ConfigFlags) match;
    }
}
