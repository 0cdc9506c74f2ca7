/*
 * Lists camo packs from two sources and builds new packs from picked textures. The sources are
 * folders under the APK's camos asset directory and folders in the game directory's camos folder,
 * merged by id. onCreate resolves the game directory, sets up the list header with its buttons and
 * animation switch, and then calls reloadPacks. reloadPacks fills packs and gameState, writes the
 * header subtitle and installs a fresh adapter. startInstall shows a progress dialog and starts a
 * CamoImportTask thread. importPack writes PNG files and a pack.json into camos/<folder> and
 * returns the text shown to the player.
 */
package com.mw2.recomp;

import app.render.PictureCodec;

import picker.PickResultHandler;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import R.BuildSettings;
import R.UpdateJob;
import R.CamoPack;
import R.DispatchTask;
import R.CamoImageUtils;
import R.CamoImportTask;
import R.CamoPacksClickListener;
import R.CheckedChangeListener;
import R.DialogBuilder;
import R.SettingsStore;
import R.TextureSource;
import R.LinkInfo;
import R.Options;
import R.Picture;
import R.PickerAdapter;
import R.ResourceTints;
import R.SettingsException;
import R.WeaponProfile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The camo packs screen: the packs shipped in the APK ({@code assets/camos/}) and the packs
 * found in the game directory's {@code camos/}, listed under a header for importing and
 * downloading packs.
 *
 * <p>Import targets the game directory: a pack built here lands in {@code camos/} like any
 * other pack.
 */
public final class CamoPacksActivity extends AppCompatActivity {
    /**
     * Holds the pack rows below headerView, which is added as a non-selectable header and so takes
     * the first list position.
     */
    public ListView packListView;
    public View headerView;
    /**
     * Empty until reloadPacks runs, then replaced on each reload by a new list in id order.
     */
    public List<CamoPack> packs = EmptyList.INSTANCE;
    /**
     * Options read from the game directory; replaced in onCreate and on every reload, and its off
     * set decides which packs count toward the subtitle total.
     */
    public Options gameState = new Options();
    /**
     * Set once in onCreate, before any other method uses it.
     */
    public String gameDirectory;

    @Override public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.camo_packs_screen);
        setTitle(getString(R.string.settings_camo_packs));

        SettingsStore settings = new SettingsStore(this);
        gameDirectory = settings.getGameDirectory();
        // An empty setting falls back to a game folder under the app's external files directory,
        // or under internal storage when getExternalFilesDir returns null because shared storage
        // is unavailable.
        if (gameDirectory.isEmpty()) {
            File base = getExternalFilesDir(null);
            if (base == null) base = getFilesDir();
            gameDirectory = base.getAbsolutePath() + "/game";
        }

        packListView = findViewById(R.id.content);
        headerView = getLayoutInflater().inflate(R.layout.ps3_packs_header, packListView, false);
        packListView.addHeaderView(headerView, null, false);

        headerView.findViewById(R.id.open_button).setOnClickListener(new CamoPacksClickListener(this, 0));
        Button downloadButton = headerView.findViewById(R.id.download_button);
        // The Download button only shows when the bundled manifest lists downloadable packs.
        downloadButton.setVisibility(loadReleasePacks().isEmpty() ? View.GONE : View.VISIBLE);
        downloadButton.setOnClickListener(new CamoPacksClickListener(this, 1));

        Switch animate = headerView.findViewById(R.id.animate_toggle);
        // The assignment refreshes gameState before animateGold is read, so the switch starts from
        // the saved option.
        animate.setChecked((gameState = BuildSettings.loadOptions(gameDirectory)).animateGold);
        animate.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));

        // Must come after the header is inflated, because reloadPacks writes the subtitle into
        // headerView.
        reloadPacks();
    }

    /** Launches the picker for files to import. */
    public final ActivityResultLauncher pickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PickResultHandler(2, this));

    /**
     * The textures in a picked ZIP, with the textures inside nested .iwd and .zip archives
     * read into memory. Paths are lower case with forward slashes.
     */
    public static ArrayList<TextureSource> collectTextures(ZipFile zip) throws IOException {
        // Plain texture entries are kept as lazy sources built from the still-open zip and its
        // entry, and the method never closes zip. Textures inside a nested archive are read into
        // byte arrays at once, because the nested stream can only be walked in order.
        ArrayList<TextureSource> textures = new ArrayList<>();
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (entry.isDirectory()) continue;
            // Normalising slashes and case means the suffix tests below match entries such as
            // Mods\Camo.IWD as mods/camo.iwd.
            String path = entry.getName().replace('\\', '/').toLowerCase(Locale.ROOT);
            // Only one level of nesting is opened: an inner entry that is itself an archive is
            // only checked with isTexture.
            if (!path.endsWith(".iwd") && !path.endsWith(".zip")) {
                if (CamoImageUtils.isTexture(path)) {
                    textures.add(new TextureSource(path, new UpdateJob(zip, 2, entry)));
                }
                continue;
            }
            ZipInputStream stream = new ZipInputStream(zip.getInputStream(entry));
            try {
                ZipEntry inner;
                while ((inner = stream.getNextEntry()) != null) {
                    // Inner paths keep the outer path as a prefix, so images/Gold.dds inside
                    // mods/camo.iwd becomes mods/camo.iwd/images/gold.dds.
                    String innerPath = path + "/" + inner.getName().replace('\\', '/').toLowerCase(Locale.ROOT);
                    if (inner.isDirectory() || !CamoImageUtils.isTexture(innerPath)) continue;
                    // readBytes on a ZipInputStream stops at the end of the current inner entry,
                    // so each texture gets only its own bytes.
                    textures.add(new TextureSource(innerPath, new DispatchTask(1, ByteStreamsKt.readBytes(stream))));
                }
            } catch (Throwable err) {
                // closeFinally closes the stream and attaches any close failure to err as
                // suppressed. The error still leaves the method, so one unreadable nested archive
                // fails the whole collection.
                CloseableKt.closeFinally(stream, err);
                throw err;
            }
            CloseableKt.closeFinally(stream, null);
        }
        return textures;
    }

    /** The packs listed for download in the bundled manifest, or an empty list when there are
     * none or the manifest cannot be read. */
    public final List<LinkInfo> loadReleasePacks() {
        try {
            android.content.res.AssetManager assets = getAssets();
            // Any failure, from a missing asset to malformed JSON, lands in the catch at the end
            // and yields an empty list.
            InputStream stream = assets.open("camo-packs.json");
            String text;
            try {
                text = new String(ByteStreamsKt.readBytes(stream), StandardCharsets.UTF_8);
            } catch (Throwable err) {
                CloseableKt.closeFinally(stream, err);
                throw err;
            }
            CloseableKt.closeFinally(stream, null);
            JSONObject manifest = new JSONObject(text);
            JSONObject release = manifest.getJSONObject("release");
            // Each download URL is this base plus the asset name, so repo a/b, tag t1 and asset
            // x.zip end in a/b/releases/download/t1/x.zip.
            String base = "https://github.com/" + release.getString("repo") + "/releases/download/" + release.getString("tag") + "/";
            List<LinkInfo> out = new ArrayList<>();
            JSONArray items = manifest.getJSONArray("packs");
            // Only entries that name a release asset can be downloaded.
            ArrayList<JSONObject> valid = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject pack = items.getJSONObject(i);
                // optString gives an empty string for a missing key, so entries without an asset
                // are skipped, and author and sha256 default to empty.
                if (!pack.optString("asset").isEmpty()) valid.add(pack);
            }
            for (JSONObject pack : valid) {
                String asset = pack.getString("asset");
                out.add(
                    new LinkInfo(
                        pack.getString("id"),
                        pack.getString("name"),
                        pack.optString("author"),
                        base + asset,
                        pack.optString("sha256")
                    )
                );
            }
            return out;
        } catch (Throwable err) {
            return EmptyList.INSTANCE;
        }
    }

    /**
     * Rebuilds the pack list from both sources, reloads options, refreshes the subtitle and
     * replaces the adapter without losing the scroll position.
     */
    public final void reloadPacks() {
        String dir = gameDirectory;
        // Keyed by id, so a pack in the game directory replaces a shipped one of the same id.
        TreeMap<String, CamoPack> loaded = new TreeMap<>();
        // Packs shipped in the APK.
        String[] assetIds;
        try {
            // AssetManager.list may return null, and any failure here is treated as no shipped
            // packs.
            assetIds = getAssets().list("camos");
            if (assetIds == null) assetIds = new String[]{};
        } catch (Throwable err) {
            assetIds = new String[]{};
        }
        for (String packId : assetIds) {
            String text;
            try {
                String relative = "camos/" + packId + "/pack.json";
                InputStream stream = getAssets().open(relative);
                try {
                    text = new String(ByteStreamsKt.readBytes(stream), StandardCharsets.UTF_8);
                } catch (Throwable err) {
                    CloseableKt.closeFinally(stream, err);
                    throw err;
                }
                CloseableKt.closeFinally(stream, null);
            }
            // No readable pack.json in this asset folder.
            catch (Throwable err) {
                // A shipped folder without a readable pack.json is skipped silently.
                continue;
            }
            // The last argument is true for every shipped pack. A null result from parsePack
            // leaves the id out.
            CamoPack pack = BuildSettings.parsePack(packId, text, null, true);
            if (pack != null) loaded.put(packId, pack);
        }
        // Packs in the game directory.
        File[] folders = BuildSettings.camosDir(dir).listFiles();
        if (folders == null) folders = new File[]{};
        for (File folder : folders) {
            if (!folder.isDirectory()) continue;
            String text;
            try {
                text = FilesKt.readText(new File(folder, "pack.json"), StandardCharsets.UTF_8);
            } catch (Throwable err) {
                continue;
            }
            // Here the last argument is true only when a shipped pack has the same folder name,
            // and the put on the next line overwrites that shipped pack.
            CamoPack pack = BuildSettings.parsePack(folder.getName(), text, folder, kotlin.collections.ArraysKt.contains(assetIds, folder.getName()));
            if (pack != null) loaded.put(folder.getName(), pack);
        }
        // TreeMap orders ids by case-sensitive String comparison, so uppercase ids sort before
        // lowercase ones.
        packs = CollectionsKt.toList(loaded.values());
        // Reloaded so that the camo count reflects packs switched on or off since the last load.
        gameState = BuildSettings.loadOptions(gameDirectory);
        String subtitle;
        if (packs.isEmpty()) {
            subtitle = getString(R.string.skins_packs_empty);
        } else {
            // Camos are counted only in the packs that are switched on.
            int count = 0;
            for (CamoPack pack : packs) {
                // With pack a holding 5 camos and pack b holding 3, and b in the off set, count is
                // 5 while the pack total stays 2.
                if (!gameState.off.contains(pack.id)) count += pack.camos.size();
            }
            // The plural form follows the pack count. The format arguments are the pack count and
            // then the camo count.
            subtitle = getResources().getQuantityString(R.plurals.skins_packs_summary, packs.size(), packs.size(), count);
        }
        ((TextView) headerView.findViewById(R.id.subtitle)).setText(subtitle);

        // Keep the scroll position across a reload.
        int top = packListView.getFirstVisiblePosition(), topOffset = 0;
        View first = packListView.getChildAt(0);
        if (first != null) topOffset = first.getTop();
        packListView.setAdapter(new PickerAdapter(this, 0));
        // setSelectionFromTop measures from inside the top padding while getTop measures from the
        // view's edge, so the padding is subtracted to put the row back where it was.
        packListView.setSelectionFromTop(top, topOffset - packListView.getPaddingTop());
    }

    /** A dialog with a title, a message and an OK button. */
    public final void showMessage(String title, String message) {
        DialogBuilder dialog = new DialogBuilder(this);
        DialogBuilder.Params params = dialog.params;
        params.title = title;
        params.message = message;
        dialog.setPositiveButton(R.string.ok, null);
        dialog.show();
    }

    public final void startInstall(List uris, ArrayList names, ArrayList zipIndices, ArrayList imageIndices, String askedName) {
        // The progress dialog cannot be cancelled; the import runs on its own thread.
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.setTitle(R.string.camo_wizard_building_title);
        dialog.setMessage(R.string.camo_wizard_building_message);
        // Not cancellable, so the dialog stays up until it is dismissed from code.
        dialog.params.cancelable = false;
        AlertDialog progress = dialog.show();
        // The dialog is shown before the thread starts, so it already exists when the task
        // receives it. Note that the task's constructor takes zipIndices before uris.
        new Thread(new CamoImportTask(this, zipIndices, uris, names, imageIndices, askedName, progress)).start();
    }

    /** Builds a pack in the game directory's {@code camos/} from the given textures, named by
     * the manifest entry whose match patterns fit the file name, and returns a summary for
     * the player. */
    public final String importPack(ArrayList images, String extra, String url, String askedName) {
        // extra is treated as a file path and url as JSON text holding a packs array.
        try {
            String fileBase = StringsKt.substringAfterLast(extra, '/', extra);
            // For extra downloads/Gold_Pack.v2.zip, fileBase is Gold_Pack.v2.zip and base is
            // gold_pack.v2.
            String base = StringsKt.substringBeforeLast(fileBase, '.', fileBase).toLowerCase(Locale.ROOT);
            ResourceTints info = null;
            JSONArray manifestPacks = null;
            try {
                // Text that does not parse, or that has no packs array, leaves manifestPacks null
                // and no entry is matched.
                manifestPacks = new JSONObject(url).getJSONArray("packs");
            }
            // No manifest to match against: the file's own name becomes the pack's.
            catch (Exception err) {
            }
            if (manifestPacks != null) {
                int length = manifestPacks.length();
                // The first entry with a matching pattern wins, because of the break after info is
                // built. Entries without a match array are skipped.
                for (int i = 0; i < length; i++) {
                    JSONObject pack = manifestPacks.optJSONObject(i);
                    if (pack == null) continue;
                    JSONArray globs = pack.optJSONArray("match");
                    if (globs == null) continue;
                    boolean matched = false;
                    int globCount = globs.length();
                    for (int j = 0; j < globCount; j++) {
                        String glob = globs.optString(j);
                        // The glob is split on each star, every piece passes through
                        // PictureCodec(4), and the pieces are joined with .*. The result must
                        // match the whole lower-cased base.
                        Pattern regex = Pattern.compile(CollectionsKt.joinToString(StringsKt.split(glob, new String[]{"*"}, false, 0), ".*", "", "", -1, "...", (kotlin.jvm.functions.Function1) new PictureCodec(4)));
                        if (regex.matcher(base).matches()) {
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) continue;
                    HashMap<String, String> overrides = new HashMap<>();
                    JSONObject names = pack.optJSONObject("names");
                    if (names == null) names = new JSONObject();
                    // Copies the entry's names object into a String map. When the object is
                    // missing, the map stays empty.
                    for (final Iterator<String> keyIterator = names.keys(); keyIterator.hasNext();) {
                        String key = keyIterator.next();
                        overrides.put(key, names.optString(key));
                    }
                    info = new ResourceTints(
                        pack.optString("id"),
                        pack.optString("name"),
                        pack.optString("label"),
                        pack.optString("author"),
                        pack.optString("url"),
                        overrides
                    );
                    break;
                }
            }

            // askedName wins when non-empty. Otherwise the matched entry's field is used, or else
            // toWords applied to the whole of extra up to its last dot, directory part included.
            String title = askedName.isEmpty() ? ((info != null) ? (String) info.themeTintIds : CamoImageUtils.toWords(StringsKt.substringBeforeLast(extra, '.', extra))) : askedName;
            String folderName = info != null && !((String) info.colorFilterIds).isEmpty() ? (String) info.colorFilterIds : CamoImageUtils.slugify(title);
            // Guards against a title that slugify turns into an empty string, so the pack never
            // lands in camos itself.
            if (folderName.isEmpty()) folderName = "pack";
            File camosRoot = new File(gameDirectory, "camos");
            File packDir = new File(camosRoot, folderName);
            // Re-importing replaces the pack: stale files must not accumulate.
            FilesKt.deleteRecursively(packDir);

            String author = (info != null) ? (String) info.backgroundFilterIds : "";
            String webUrl = (info != null) ? (String) info.colorListTintIds : "";
            String language = (info != null) ? (String) info.activatedFilterIds : "";
            Map overrides = (info != null) ? (HashMap) info.checkableTintIds : MapsKt.emptyMap();

            PictureCodec decoder = new PictureCodec(8);
            PictureCodec encoder = new PictureCodec(9);
            JSONArray camos = new JSONArray();
            // Each built entry is tried on its own, so one failing camo drops only itself.
            List<WeaponProfile> built = CamoImageUtils.buildEntries(images, title, overrides);
            for (WeaponProfile entry : built) {
                String id = entry.id;
                List<TextureSource> frames = entry.frames;
                Map<String, TextureSource> weapons = entry.weapons;
                Map<String, TextureSource> stats = entry.stats;
                String weapon = entry.target;
                try {
                    JSONObject camo = new JSONObject().put("id", id).put("name", entry.name);
                    // The target key is written only when the entry names one.
                    if (weapon.length() > 0) camo.put("target", weapon);
                    Picture badge = null;
                    // Weapon skins, else animation frames, else the specular and colour maps.
                    if (!weapons.isEmpty()) {
                        // The pack's image is the weapon skin with the best score.
                        Picture best = null;
                        // Starting at -1 lets any non-negative score win the first time. The
                        // strict comparison keeps the earlier skin on a tie.
                        float quality = -1f;
                        JSONObject byTarget = new JSONObject();
                        for (Map.Entry<String, TextureSource> skin : weapons.entrySet()) {
                            String key = skin.getKey();
                            TextureSource source = skin.getValue();
                            Pair scored;
                            try {
                                scored = CamoImageUtils.findBestPatch(CamoImageUtils.decodeTexture(decoder, source));
                            }
                            // A skin that does not decode is left out.
                            catch (Exception err) {
                                continue;
                            }
                            Picture picture = (Picture) scored.getFirst();
                            float score = ((Number) scored.getSecond()).floatValue();
                            // For id gold and key ak47, the skin goes to gold/ak47.png and is
                            // recorded under ak47 in the weapons object.
                            String path = id + "/" + key + ".png";
                            CamoImageUtils.writePicture(packDir, encoder, picture, path);
                            byTarget.put(key, path);
                            if (score > quality) {
                                best = picture;
                                quality = score;
                            }
                        }
                        // The catch at the end of the loop drops this camo, but skin files already
                        // written stay in packDir.
                        if (best == null) throw new SettingsException("none of its weapon skins decodes", 0);
                        camo.put("weapons", byTarget);
                        String path = id + ".png";
                        CamoImageUtils.writePicture(packDir, encoder, best, path);
                        camo.put("image", path);
                        badge = best;
                    } else if (!frames.isEmpty()) {
                        ArrayList<Picture> sized = new ArrayList<>();
                        // A frame that fails to decode throws out of this camo entirely.
                        for (TextureSource source : frames) sized.add(CamoImageUtils.shrinkPicture(CamoImageUtils.decodeTexture(decoder, source), 256));
                        // Only frames of the first frame's size make up the cycle.
                        ArrayList<Picture> consistent = new ArrayList<>();
                        for (Picture frame : sized) {
                            // Frames sized 256x256, 256x256 and 128x128 give a cycle of two,
                            // because the first frame always matches itself.
                            if (frame.width == sized.get(0).width && frame.height == sized.get(0).height) consistent.add(frame);
                        }
                        badge = consistent.get(0);
                        // A single usable frame becomes a still image. Two or more are written as
                        // id/0.png, id/1.png and so on, played at 12 per second.
                        if (consistent.size() <= 1) {
                            Picture still = consistent.get(0);
                            String path = id + ".png";
                            CamoImageUtils.writePicture(packDir, encoder, still, path);
                            camo.put("image", path);
                        } else {
                            ArrayList<String> cycle = new ArrayList<>();
                            int index = 0;
                            for (Picture frame : consistent) {
                                String path = id + "/" + index + ".png";
                                CamoImageUtils.writePicture(packDir, encoder, frame, path);
                                cycle.add(path);
                                index++;
                            }
                            camo.put("frames", new JSONArray(cycle));
                            camo.put("fps", 12);
                        }
                    } else {
                        // Specular is tried before colour, so when both exist the specular map
                        // becomes the badge.
                        for (Object item : java.util.Arrays.asList(new Pair[]{new Pair("specular", "spc"), new Pair("colour", "col")})) {
                            Pair slot = (Pair) item;
                            String key = (String) slot.getFirst();
                            String token = (String) slot.getSecond();
                            TextureSource texture = stats.get(key);
                            if (texture == null) continue;
                            Picture shrunk = CamoImageUtils.shrinkPicture(CamoImageUtils.decodeTexture(decoder, texture), 256);
                            String path = id + "_" + token + ".png";
                            CamoImageUtils.writePicture(packDir, encoder, shrunk, path);
                            camo.put(key, path);
                            if (badge == null) badge = shrunk;
                        }
                    }
                    // A camo with no weapon skins, no frames and neither map yields no JSON entry.
                    if (badge == null) continue;
                    Picture swatch;
                    try {
                        TextureSource swatchSource = stats.get("swatch");
                        // A swatch that fails to decode falls back to the cropped badge, the same
                        // as a missing swatch.
                        swatch = swatchSource == null ? null : CamoImageUtils.shrinkPicture(CamoImageUtils.decodeTexture(decoder, swatchSource), 128);
                    } catch (Exception err) {
                        swatch = null;
                    }
                    if (swatch == null) {
                        // No usable swatch: the top-left square of the camo's image, resized.
                        int side = Math.min(badge.width, badge.height);
                        int[] pixels = new int[side * side];
                        for (int i = 0; i < pixels.length; i++) {
                            // Copies the top-left side-by-side square row by row: i / side is the
                            // row, i % side the column, and rows in the badge are badge.width
                            // apart. For a 300x200 badge, side is 200 and i = 450 reads row 2,
                            // column 50, which is source index 2 * 300 + 50 = 650.
                            pixels[i] = badge.pixels[i / side * badge.width + i % side];
                        }
                        // The square crop is resampled to the same 128 by 128 target used for a
                        // decoded swatch.
                        swatch = CamoImageUtils.resamplePicture(new Picture(side, side, pixels), 128, 128);
                    }
                    String swatchPath = id + "_swatch.png";
                    CamoImageUtils.writePicture(packDir, encoder, swatch, swatchPath);
                    camo.put("swatch", swatchPath);
                    TextureSource bannerSource = stats.get("banner");
                    if (bannerSource != null) {
                        try {
                            // The banner is resampled to 408 by 152 whatever its original aspect
                            // ratio.
                            Picture banner = CamoImageUtils.resamplePicture(CamoImageUtils.decodeTexture(decoder, bannerSource), 408, 152);
                            String path = id + "_banner.png";
                            CamoImageUtils.writePicture(packDir, encoder, banner, path);
                            camo.put("banner", path);
                        }
                        // The banner is optional.
                        catch (Exception err) {
                        }
                    }
                    camos.put(camo);
                }
                // A camo that cannot be built, or a disk error, is left out.
                catch (Exception err) {
                }
            }
            int written;
            // With no camos, the folder is removed and no pack.json is written, so the next reload
            // does not list it.
            if (camos.length() == 0) {
                FilesKt.deleteRecursively(packDir);
                written = 0;
            } else {
                JSONObject manifestPack = new JSONObject().put("name", title).put("author", author).put("url", webUrl);
                if (language.length() > 0) manifestPack.put("label", language);
                manifestPack.put("camos", camos);
                // Written last, indented by two spaces and ending with a newline, after every
                // image file is already in place.
                FilesKt.writeText(new File(packDir, "pack.json"), manifestPack.toString(2) + "\n", StandardCharsets.UTF_8);
                written = camos.length();
            }
            String summary;
            if (written == 0) {
                summary = getString(R.string.camo_wizard_imported_empty, (Object) extra);
            } else {
                // The plural form follows the number of camos written. The arguments are the title
                // and that count.
                summary = getResources().getQuantityString(R.plurals.camo_wizard_imported, written, title, written);
            }
            return summary;
        } catch (Throwable err) {
            // Any checked exception from file or JSON work leaves importPack unchanged, although
            // the method declares none. The throw only satisfies the compiler, since sneakyThrow
            // never returns.
            throw sneakyThrow(err);
        }
    }

    /** Rethrows any throwable unchanged without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so it never fails and the original throwable
        // propagates as it is.
        throw (T) thrown;
    }
}
