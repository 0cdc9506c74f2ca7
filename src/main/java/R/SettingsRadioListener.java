/*
 * Saves a radio-group choice to preferences. For kind 0, holder is a map from network-mode names
 * to radio button ids. For any other kind, holder is the RadioGroup itself, whose buttons carry
 * language strings as tags; after saving the language, a background task starts if the voice data
 * is missing.
 */
package R;

import kotlin.concurrent.ThreadsKt;
import android.view.View;
import android.widget.RadioGroup;

import com.mw2.recomp.SettingsActivity;

import java.util.Iterator;
import java.util.Map;

public final class SettingsRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    public final Object holder;
    public final SettingsActivity activity;

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (kind) {
            case 0: {
                // Find the network mode whose radio button was checked.
                Map.Entry match = null;
                // This is a linear scan that stops at the first entry with a matching id. When no
                // id matches, nothing is saved and the old networkMode stays.
                Iterator iterator = ((Map) holder).entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (((Number) entry.getValue()).intValue() == checkedId) {
                        match = entry;
                        break;
                    }
                }
                if (match != null) {
                    String mode = (String) match.getKey();
                    activity.prefs.getPrefs().edit().putString("networkMode", mode).apply();
                }
                return;
            }
            default: {
                // A cleared group reports checkedId -1 (View.NO_ID), for which findViewById
                // returns null, so the language becomes "".
                View view = ((RadioGroup) holder).findViewById(checkedId);
                Object tag = view != null ? view.getTag() : null;
                // A missing tag, or a tag that is not a String, is saved as the empty string.
                String language = tag instanceof String ? (String) tag : null;
                if (language == null) {
                    language = "";
                }
                activity.prefs.getPrefs().edit().putString("voiceLanguage", language).apply();
                String gameDirectory = activity.prefs.getGameDirectory();
                // The language is saved first. The voice install task starts only when
                // isVoiceMissing reports it is required.
                if (VoiceLocales.INSTANCE.isVoiceMissing(gameDirectory, activity.prefs.getInstallDiscImage(), language)) {
                    // This starts a daemon thread named "voice-disc"; priority -1 leaves the
                    // default thread priority.
                    ThreadsKt.thread(true, true, null, "voice-disc", -1, new DispatchTask(5, activity));
                }
                return;
            }
        }
    }

    public SettingsRadioListener(Object holder, SettingsActivity activity, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.activity = activity;
    }
}
