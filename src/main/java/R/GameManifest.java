package R;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Parsed form of one manifest JSON object. Every field is read with a getter that throws
 * JSONException when the key is missing or has the wrong type, so an incomplete entry fails
 * construction instead of leaving fields unset.
 */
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

    public GameManifest(JSONObject j) throws JSONException {
        this.library = j.getString("library");
        this.executable = j.getString("executable");
        this.sha256Hashes = KitBuilder.getStringList(j, "sha256");
        // Version numbers are read as longs in array order, from index 0 to length - 1.
        JSONArray vj = j.getJSONArray("versions");
        IntRange ir = RangesKt.until(0, vj.length());
        ArrayList al = new ArrayList(vj.length());
        IntIterator iterator = ir.iterator();
        while (iterator.hasNext()) {
            al.add(Long.valueOf(vj.getLong(iterator.nextInt())));
        }
        this.versions = al;
        this.folder = j.getString("folder");
        this.fromUpdate = j.getBoolean("fromUpdate");
        this.discSha256 = KitBuilder.getStringList(j, "discSha256");
        this.toml = j.getString("toml");
        this.tables = j.getString("tables");
        this.tree = j.getString("tree");
        this.defines = KitBuilder.getStringList(j, "defines");
        this.expectedAbi = j.getString("expectedAbi");
        this.earlierAbis = KitBuilder.getStringList(j, "earlierAbis");
        // The game is the first flavor whose id equals library. It stays null when no flavor
        // matches, so callers must allow a null game.
        Iterator ind = ConfigFlags.flavors.iterator();
        Object match = null;
        do {
            if (!ind.hasNext()) {
                break;
            }
            Object candidate = ind.next();
            if (((ConfigFlags) candidate).id.equals(this.library)) {
                match = candidate;
                break;
            }
        } while (true);
        this.game = (ConfigFlags) match;
    }
}
