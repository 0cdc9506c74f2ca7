/*
 * Drives DlcActivity the way a player would: file() registers picked content uris with a name, a
 * size and a byte stream on the shadow content resolver, and pick() clicks the add button, answers
 * the document picker's request with those uris and reads the result dialog. The test then checks
 * what was copied into DlcManager's folder, what the list shows and which missions are offered. It
 * also deletes a package by long-press. A second test sets up built libraries for every kit title
 * and checks that "Build update" starts GameBuildService.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import R.DlcManager;
import R.DlcPackages;
import R.GameLibraries;
import R.GameManifest;
import R.KitBuilder;
import R.LabeledValue;
import R.StepState;

/** The DLC screen's jobs on packages made by the test: add (valid and damaged), list, delete. */
@RunWith(RobolectricTestRunner.class)
public class DlcActivityTest {
    /**
     * Robolectric's application; its content resolver, preferences and files are what the activity
     * under test also sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A picked file as a document picker hands it over: a content uri with its name and size. */
    private Uri file(String name, byte[] data) {
        // The file name is the uri's last segment, so each picked name gets its own uri.
        Uri uri = Uri.parse("content://picker.example/" + name);
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE));
        // One row holding the display name and the size as a long, the two OpenableColumns a
        // picker's cursor offers.
        row.setResults(new Object[][]{{name, (long) data.length}});
        shadowOf(app.getContentResolver()).setCursor(uri, row);
        // The supplier is called on every open, so each read of the uri starts again at the first
        // byte of data.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
        return uri;
    }

    /** Picks files through the screen's add button, as the document picker would return them, and waits for the result. */
    private String pick(DlcActivity activity, Uri... files) throws Exception {
        // The add button is expected to start an ACTION_OPEN_DOCUMENT request for a result; its
        // intent is taken back so the test can answer it.
        activity.findViewById(R.id.b_add_files).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // A multi-select picker result carries the first uri as data and every uri in its
        // ClipData, so the screen is given both.
        Intent picked = new Intent().setData(files[0]);
        picked.setClipData(android.content.ClipData.newRawUri("", files[0]));
        for (int i = 1; i < files.length; i++) {
            picked.getClipData().addItem(new android.content.ClipData.Item(files[i]));
        }
        // Delivering RESULT_OK starts the copy; the activity's own result handler receives the
        // uris.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        // The copy runs off the main thread; the progress bar going back to GONE marks the end of
        // the whole batch.
        DriverActivityTest.waitFor(() -> activity.progress.getVisibility() == View.GONE);
        // The batch ends in one dialog whose message names every outcome.
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) result.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pickedPackagesAreCheckedCopiedListedAndDeleted() throws Exception {
        DlcActivity activity = Robolectric.buildActivity(DlcActivity.class).setup().get();
        // A valid package is built and then damaged, so it is read in full but fails the screen's
        // checks.
        byte[] damaged = DlcPackages.build("Resurgence", DlcManager.titleId, 2, 2);
        // Flips the low bit of one byte inside the package.
        damaged[49152 + 5] ^= 1;
        Uri stimulus = file("stimulus.pkg", DlcPackages.build("Stimulus", DlcManager.titleId, 2, 2));
        // Three picks in one batch: a good package, the damaged one and a plain text file that is
        // no package at all.
        String message = pick(activity, stimulus, file("resurgence.pkg", damaged), file("notes.txt", "hello".getBytes()));
        assertTrue(message, message.contains("Stimulus") && message.contains(app.getString(R.string.dlc_damaged, "Resurgence")));
        // The bar counts the bytes of every package copied against their sum; only the good one is
        // kept (no part of the damaged one), and a file that is no package is passed over.
        assertEquals(1000, activity.progress.getProgress());
        File folder = DlcManager.getDlcFolder(app);
        // Only the good package's file ends up in the folder, under the name it was picked with.
        assertEquals(Arrays.asList("stimulus.pkg"), Arrays.asList(folder.list()));
        ListView list = activity.findViewById(R.id.lv_dlc);
        // The list shows one row per kept package.
        assertEquals(1, list.getAdapter().getCount());

        // The same file again is not copied; the missions a package holds are offered by their names.
        message = pick(activity, stimulus, file("specops.pkg", DlcPackages.build("Spec Ops", DlcManager.titleId, 2, 1,
                "so_survival_mp_italy.ff", "so_escape_hamburg.ff", "readme.txt")));
        // stimulus.pkg is reported as already present, with a count of 1, while the new Spec Ops
        // package is added.
        assertTrue(message, message.contains(app.getString(R.string.dlc_already_here, 1)) && message.contains("Spec Ops"));
        List<String> labels = new ArrayList<>();
        // listMissions returns LabeledValue items; only their labels are compared.
        for (Object mission : DlcManager.listMissions(app)) labels.add(((LabeledValue) mission).label);
        // Of the three names packed into Spec Ops, only the two .ff files become missions;
        // readme.txt gives none.
        assertEquals(Arrays.asList("Mission: Iron Clad", "Survival: Piazza"), labels);
        // Stimulus and Spec Ops are both listed now.
        assertEquals(2, list.getAdapter().getCount());

        // Long-press, delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal is posted back to the main thread, so the looper is idled before the list is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // Row 0 was specops.pkg, and its file is gone from the folder.
        assertFalse(new File(folder, "specops.pkg").exists());
    }

    /** J5: with the title update added to a built game, "Build update" starts the build service. */
    @Test
    public void buildUpdateStartsABuild() throws Exception {
        // Tests that call KitBuilder.buildAll directly leave its progress active in this process.
        KitBuilder.progress = new StepState();
        // Puts the title update in place, as this test's description requires.
        DlcPackages.imported(app);
        // Every kit title gets a library file and its ABI file, so the game counts as built and
        // the build button is offered.
        for (GameManifest title : KitBuilder.INSTANCE.loadKit(app).titles) {
            File library = GameLibraries.getLibraryFile(app, title.library);
            library.getParentFile().mkdirs();
            // The library holds only the four ELF magic bytes.
            kotlin.io.FilesKt.writeBytes(library, new byte[]{0x7f, 'E', 'L', 'F'});
            // The ABI file holds the title's expectedAbi, the value a built library is compared
            // against.
            kotlin.io.FilesKt.writeText(GameLibraries.getAbiFile(library), title.expectedAbi, kotlin.text.Charsets.UTF_8);
        }
        DlcActivity activity = Robolectric.buildActivity(DlcActivity.class).setup().get();
        View build = activity.findViewById(R.id.b_build_update);
        assertEquals(View.VISIBLE, build.getVisibility());
        build.performClick();
        // Clicking records that a build is wanted in the "game-build" preferences before the
        // service starts.
        assertTrue(app.getSharedPreferences("game-build", 0).getBoolean("wanted", false));
        // The started service is read from the application's shadow, where started services queue
        // up.
        assertEquals(GameBuildService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
