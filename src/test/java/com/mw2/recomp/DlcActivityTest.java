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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import R.DlcManager;
import R.DlcPackages;
import R.GameLibraries;
import R.GameManifest;
import R.KitBuilder;

/** The DLC screen's jobs on packages made by the test: add (valid and damaged), list, delete. */
@RunWith(RobolectricTestRunner.class)
public class DlcActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Uri file(String name, byte[] data) {
        File file = new File(app.getCacheDir(), name);
        kotlin.io.FilesKt.writeBytes(file, data);
        return Uri.fromFile(file);
    }

    @Test
    public void pickedPackagesAreCheckedCopiedListedAndDeleted() throws Exception {
        DlcActivity activity = Robolectric.buildActivity(DlcActivity.class).setup().get();
        byte[] damaged = DlcPackages.build("Resurgence", DlcManager.titleId, 2, 2);
        damaged[49152 + 5] ^= 1;
        activity.findViewById(R.id.b_add_files).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        Intent picked = new Intent().setData(file("stimulus.pkg", DlcPackages.build("Stimulus", DlcManager.titleId, 2, 2)));
        picked.setClipData(android.content.ClipData.newRawUri("", picked.getData()));
        picked.getClipData().addItem(new android.content.ClipData.Item(file("resurgence.pkg", damaged)));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);

        DriverActivityTest.waitFor(() -> activity.progress.getVisibility() == View.GONE);
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) result.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Stimulus") && message.contains(app.getString(R.string.dlc_damaged, "Resurgence")));
        ListView list = activity.findViewById(R.id.lv_dlc);
        assertEquals(1, list.getAdapter().getCount());

        // Long-press, delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(new File(DlcManager.getDlcFolder(app), "stimulus.pkg").exists());
    }

    /** J5: with the title update added to a built game, "Build update" starts the build service. */
    @Test
    public void buildUpdateStartsABuild() throws Exception {
        DlcPackages.imported(app);
        for (GameManifest title : KitBuilder.INSTANCE.loadKit(app).titles) {
            File library = GameLibraries.getLibraryFile(app, title.library);
            library.getParentFile().mkdirs();
            kotlin.io.FilesKt.writeBytes(library, new byte[]{0x7f, 'E', 'L', 'F'});
            kotlin.io.FilesKt.writeText(GameLibraries.getAbiFile(library), title.expectedAbi, kotlin.text.Charsets.UTF_8);
        }
        DlcActivity activity = Robolectric.buildActivity(DlcActivity.class).setup().get();
        View build = activity.findViewById(R.id.b_build_update);
        assertEquals(View.VISIBLE, build.getVisibility());
        build.performClick();
        assertTrue(app.getSharedPreferences("game-build", 0).getBoolean("wanted", false));
        assertEquals(GameBuildService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
