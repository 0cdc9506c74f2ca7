/*
 * Checks, under Robolectric with the app theme applied, that fixed numeric resource ids used
 * directly in the app still reach a string, a layout with its views, a theme attribute, a color
 * list and a drawable of the expected kinds. The numbers are written here just as the app writes
 * them, so a renumbering of resources fails this test, and the app's literal and this test's
 * literal must change together.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numbers the code reads resources by (public.xml) reach the resources it means. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourceIdsTest {

    @Test
    public void numericIdsResolveToTheResourcesTheCodeReads() {
        // Wrapping the application in AppTheme makes the theme attribute lookup at the end resolve
        // against that theme rather than whatever theme the bare application context carries.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // GameActivity: the "auto" entry of the FPS limit and texture budget choices
        assertEquals("Auto", context.getString(2131689912));
        // RefreshRunnable: the HUD's memory line, formatted as the code formats it
        assertEquals("700 of 2048 MB", context.getString(2131689842, 700, 2048));
        // InputBindingPanel: the editor bar and its ten views, of the types the code casts to
        View bar = LayoutInflater.from(context).inflate(2131492904, null, false);
        // Only the type is checked; a missing view also fails, since null instanceof anything is
        // false.
        assertTrue(bar.findViewById(2131296399) instanceof TextView);
        // This view only has to exist; its type is not checked.
        assertNotNull(bar.findViewById(2131296396));
        assertTrue(bar.findViewById(2131296395) instanceof SeekBar);
        assertTrue(bar.findViewById(2131296391) instanceof SeekBar);
        for (int id : new int[]{2131296401, 2131296400, 2131296397}) {
            assertTrue(bar.findViewById(id) instanceof SwitchCompat);
        }
        for (int id : new int[]{2131296394, 2131296393, 2131296390}) {
            assertTrue(bar.findViewById(id) instanceof Button);
        }
        // ResourceTints: colorControlNormal is set by the AppCompat theme, and the tint lists and
        // drawables it names load
        TypedValue value = new TypedValue();
        // resolveAttribute returns false when neither the theme nor its parents set the attribute;
        // the true argument follows references to the final value.
        assertTrue(context.getTheme().resolveAttribute(2130968662, value, true));
        assertNotNull(context.getColorStateList(2131099668));
        assertNotNull(context.getDrawable(2131230788));
    }
}
