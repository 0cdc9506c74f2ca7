/*
 * Runs one of several MainActivity steps chosen by the step code, and hands results back to the UI
 * thread through runOnUiThread. Step 0 builds crash report text that includes the native log tail.
 * Step 1 resolves the disc image and step 2 reads setup info, and each posts a DispatchTask. Step
 * 3 checks the disc images and, when a code comes back, measures and hashes each configured disc
 * to build a message for DirtyDiscDialog. Any other step shows the privacy dialog.
 */
package R;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.tasks2.DispatchTask;

import com.mw2.recomp.MainActivity;
import com.mw2.recomp.NativeBridge;

import java.nio.channels.FileChannel;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

public final class BackgroundTask3 implements Function0<Unit> {
    /**
     * Picks the branch in get; any value outside 0 to 3 falls to the privacy dialog.
     */
    public final int step;
    public final MainActivity activity;

    public BackgroundTask3(MainActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    /** Runs the step as a thread block or a callback. */
    @Override
    public final Unit invoke() {
        get();
        return Unit.INSTANCE;
    }

    /** Runs the step; step 0 returns the report text. */
    public final Object get() {
        MainActivity activity = this.activity;
        switch (this.step) {
            case 0:
                String logTail = "";
                // The native tail is read only once the native side is ready, and any failure
                // leaves it empty, so a report is still built.
                if (activity.nativeReady) {
                    try {
                        logTail = NativeBridge.INSTANCE.nativeLogTail();
                    } catch (Throwable ignored) {
                    }
                }
                return CrashReport.buildReport(activity, logTail);
            case 1:
                Object result = null;
                try {
                    SettingsStore gameSettings = activity.prefs;
                    // Reading prefs before it has been assigned throws here instead of passing
                    // null on.
                    if (gameSettings == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // Any exception leaves result null, and DispatchTask 7 is still posted, so the
                    // UI gets an outcome either way.
                    result = BuildSettings.resolveDiscImage(activity, gameSettings, true);
                } catch (Throwable ignored) {
                }
                activity.runOnUiThread(new DispatchTask(activity, 7, result));
                return Unit.INSTANCE;
            case 2:
                // Unlike steps 1 and 3, no exception from readSetupInfo is caught here; it reaches
                // the caller.
                DiscSearchResult checkResult = BuildSettings.readSetupInfo(activity);
                activity.runOnUiThread(new DispatchTask(activity, 8, checkResult));
                return Unit.INSTANCE;
            case 3:
                Integer hex = null;
                try {
                    SettingsStore gameSettings = activity.prefs;
                    if (gameSettings == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // A null code, whether returned or caused by an exception, means no dialog is
                    // shown and the step ends.
                    hex = BuildSettings.checkDiscImages(activity, gameSettings);
                } catch (Throwable ignored) {
                }
                if (hex != null) {
                    // The code value is passed on unchanged to DirtyDiscDialog as blue.
                    int blue = hex.intValue();
                    SettingsStore gameSettings = activity.prefs;
                    if (gameSettings == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    String mainDisc = gameSettings.getDiscImage();
                    String secondDisc = gameSettings.getInstallDiscImage();
                    Iterable discs = CollectionsKt.listOf(new String[]{mainDisc, secondDisc});
                    ArrayList filenames = new ArrayList();
                    // Empty paths are dropped, so entries holds at most two images, with the main
                    // disc first.
                    for (Object disc : discs) {
                        if (((String) disc).length() > 0) {
                            filenames.add(disc);
                        }
                    }
                    ArrayList<FileEntry> entries = new ArrayList<>(filenames.size());
                    for (String disc : (ArrayList<String>) filenames) {
                        // A size of -1 marks an image that could not be opened or measured.
                        long size;
                        try {
                            // CloseableKt.closeFinally(channel, ...) is called on both paths, before
                            // the size is kept or the error is rethrown.
                            FileChannel channel = ImportResult.openChannel(activity, disc);
                            try {
                                size = channel.size();
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(channel, th);
                                throw th;
                            }
                            CloseableKt.closeFinally(channel, null);
                        } catch (Throwable ignored) {
                            size = -1L;
                        }
                        // The display name is cut after its last '/', and a name with no '/' is
                        // kept whole; for example, 'a/b/disc.iso' gives 'disc.iso'.
                        String fileName = StringsKt.substringAfterLast(BuildSettings.displayName(activity, disc), '/', BuildSettings.displayName(activity, disc));
                        ValueKind status = null;
                        // A cached hash is looked up only for images that could be measured;
                        // unreadable ones keep a null status.
                        if (size >= 0) {
                            status = DiscVerifier.cachedHash(gameSettings, disc, size);
                        }
                        entries.add(new FileEntry(fileName, size, status));
                    }
                    // Falls back to a generic string when the current build code maps to no known
                    // message.
                    String errorText = SetupState.getCurrentErrorMessage(activity);
                    if (errorText == null) {
                        errorText = activity.getString(2131689814);
                        Intrinsics.checkNotNullExpressionValue(errorText, "getString(...)");
                    }
                    String message = null;
                    // The short message is used only when there is at least one entry and every
                    // entry's status is SAME; no entries, or a null or DIFFERS status on any
                    // entry, leads to the detailed message.
                    if (!entries.isEmpty()) {
                        boolean allOk = true;
                        Iterator<FileEntry> entryIterator = entries.iterator();
                        while (entryIterator.hasNext()) {
                            if (((FileEntry) entryIterator.next()).status != ValueKind.SAME) {
                                allOk = false;
                                break;
                            }
                        }
                        if (allOk) {
                            message = activity.getString(2131689660, errorText);
                            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                        }
                    }
                    if (message == null) {
                        // The detailed message gives the expected size when the current title has
                        // a known image, then one paragraph per measured image, marking those
                        // whose hash DIFFERS; images of size -1 are left out. Sizes use locale
                        // grouping, for example 1234567 as 1,234,567 in an English locale.
                        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
                        ImageSpec expected = ImportResult.findImage(ConfigFlags.titleId, false);
                        Long expectedSize = expected != null ? expected.size : null;
                        StringBuilder sb = new StringBuilder();
                        sb.append(activity.getString(2131689659, errorText));
                        if (expectedSize != null) {
                            sb.append(' ');
                            sb.append(activity.getString(2131689658, numberFormat.format(expectedSize.longValue())));
                        }
                        for (FileEntry entry : entries) {
                            if (entry.size >= 0) {
                                sb.append("\n\n");
                                sb.append(activity.getString(2131689662, new Object[]{entry.path, numberFormat.format(entry.size)}));
                                if (entry.status == ValueKind.DIFFERS) {
                                    sb.append(' ');
                                    sb.append(activity.getString(2131689657));
                                }
                            }
                        }
                        message = sb.toString();
                        Intrinsics.checkNotNullExpressionValue(message, "toString(...)");
                    }
                    // The dialog is posted to the UI thread with the code, the built message and
                    // the measured entries.
                    activity.runOnUiThread(new DirtyDiscDialog(activity, blue, message, entries));
                }
                return Unit.INSTANCE;
            default:
                // Steps other than 0 to 3, including step 4 passed from the about dialog, show the
                // privacy dialog.
                InstallPrefs.INSTANCE.showPrivacyDialog(activity);
                return Unit.INSTANCE;
        }
    }
}
