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
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import R.BuildSettings;
import R.CamoPack;
import R.CamoPackLongClickListener;
import R.CamoPackToggleListener;
import R.Options;

/** The camo packs screen's jobs: list the shipped pack, import a zip with one PNG, switch, remove. */
@RunWith(RobolectricTestRunner.class)
public class CamoPacksActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static byte[] png() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff4a5d23);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void aZipWithOnePictureBecomesAPackThatCanBeRemoved() throws Exception {
        CamoPacksActivity activity = Robolectric.buildActivity(CamoPacksActivity.class).setup().get();
        // The pack shipped in the APK is listed, and a long press only explains why it stays.
        CamoPack shipped = null;
        for (CamoPack pack : activity.packs) if (pack.id.equals("woodland")) shipped = pack;
        assertTrue(shipped.bundled);
        new CamoPackLongClickListener(activity, shipped).onLongClick(null);
        assertEquals(activity.getString(R.string.camo_bundled_cannot_remove),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        int before = activity.packs.size();

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("images/weapon_camo_snow.png"));
            out.write(png());
        }
        File file = new File(app.getCacheDir(), "snow.zip");
        kotlin.io.FilesKt.writeBytes(file, zip.toByteArray());
        activity.headerView.findViewById(R.id.open_button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        DriverActivityTest.waitFor(() -> activity.packs.size() == before + 1);
        CamoPack snow = null;
        for (CamoPack pack : activity.packs) if (!pack.bundled) snow = pack;
        assertEquals("snow", snow.camos.get(0));
        File packDir = new File(BuildSettings.camosDir(activity.gameDirectory), snow.id);
        assertTrue(new File(packDir, "pack.json").isFile());

        new CamoPackLongClickListener(activity, snow).onLongClick(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before, activity.packs.size());
        assertFalse(packDir.exists());
    }

    @Test
    public void releasePacksAreDownloadedCheckedAndSwitched() throws Exception {
        File site = new File(app.getCacheDir(), "site");
        File served = new File(site, "github.com/mw2-recomp/camo-packs/releases/download/v1/desert.zip");
        served.getParentFile().mkdirs();
        try (java.io.InputStream in = getClass().getResourceAsStream("/camo/desert.zip")) {
            kotlin.io.FilesKt.writeBytes(served, kotlin.io.ByteStreamsKt.readBytes(in));
        }
        stubs.LocalWebServer server = stubs.LocalWebServer.start(site, 0);
        try {
            CamoPacksActivity activity = Robolectric.buildActivity(CamoPacksActivity.class).setup().get();
            View download = activity.headerView.findViewById(R.id.download_button);
            assertEquals(View.VISIBLE, download.getVisibility());
            download.performClick();
            DriverActivityTest.waitFor(() -> {
                for (CamoPack pack : activity.packs) if (pack.id.equals("desert")) return true;
                return false;
            });
            // The pack's switch turns it off; the header's switch animates gold; both are saved.
            CamoPack desert = null;
            for (CamoPack pack : activity.packs) if (pack.id.equals("desert")) desert = pack;
            new CamoPackToggleListener(activity, desert, 1).onCheckedChanged(null, false);
            ((android.widget.Switch) activity.headerView.findViewById(R.id.animate_toggle)).setChecked(true);
            Options saved = BuildSettings.loadOptions(activity.gameDirectory);
            assertTrue(saved.off.contains("desert"));
            assertTrue(saved.animateGold);
        } finally {
            server.stop();
        }
    }
}
