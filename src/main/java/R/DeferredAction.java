/*
 * Applies finished results to one of four screens, chosen by kind. Kind 0 completes an install
 * step in InstallActivity. Kind 1 shows notices, a driver download offer and a Diagnostic prompt
 * in MainActivity. Kind 2 closes a dialog and checks the voice language in SettingsActivity. Every
 * other kind completes a disc search step in SetupActivity. Each branch casts owner, data, payload
 * and extra in its own way, so a caller must pass the types that its kind expects. Results from
 * the worker come in through Kotlin Ref holders, and their element is read only when run executes.
 */
package R;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.MainActivity;
import com.mw2.recomp.SettingsActivity;
import com.mw2.recomp.SetupActivity;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

/** Finishes background work on the UI thread; {@link #kind} selects which screen is updated. */
public final class DeferredAction implements Runnable {

    /**
     * Only 0, 1 and 2 have their own cases in run, and every other value takes the SetupActivity
     * branch.
     */
    public final int kind;
    /**
     * Usually the activity being updated. For kind 2 it is the AlertDialog to dismiss, and data
     * holds the SettingsActivity.
     */
    public final Object owner;
    public final Object data;
    /**
     * Typed Serializable because it holds either a Ref.ObjectRef, which is Serializable, or a
     * String.
     */
    public final Serializable payload;
    public final Object extra;

    /**
     * Fixed to kind 1. Arguments are stored out of parameter order (selectionRef into data,
     * noticeRef into payload), matching what case 1 reads.
     */
    public DeferredAction(MainActivity mainActivity, Ref.ObjectRef noticeRef, Ref.ObjectRef selectionRef, Ref.ObjectRef promptRef) {
        this.kind = 1;
        this.owner = mainActivity;
        this.data = selectionRef;
        this.payload = noticeRef;
        this.extra = promptRef;
    }

    /**
     * The caller picks the kind, and the arguments must have the types that case casts to, or run
     * throws ClassCastException.
     */
    public DeferredAction(Object owner, Object data, Serializable payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        String selectionLabel;
        int kind = this.kind;
        Serializable payload = this.payload;
        Object data = this.data;
        Object extra = this.extra;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                InstallActivity installActivity = (InstallActivity) owner;
                Ref.LongRef copiedFiles = (Ref.LongRef) data;
                Ref.ObjectRef errorRef = (Ref.ObjectRef) payload;
                File installDir = (File) extra;
                // The long result from the worker is stored in pendingSource before any other
                // state changes.
                installActivity.pendingSource = copiedFiles.element;
                String problem = (String) errorRef.element;
                // Both flags, the pending timeout callback and the busy state are cleared first,
                // so the screen is unlocked on success and on failure.
                installActivity.inProgress = false;
                installActivity.installing = false;
                installActivity.handler.removeCallbacks(installActivity.timeoutTask);
                installActivity.setBusy(false);
                // A null problem string means the background step succeeded.
                if (problem == null) {
                    DiscVerifier.INSTANCE.startHashing(installActivity);
                    String packageName = installActivity.getPackageName();
                    Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
                    // Only a package name ending in ".tu6" takes this path, and only when the
                    // install directory fails isValidFile. The directory is then recorded in
                    // pendingFile.
                    if (StringsKt.endsWith(packageName, ".tu6", false) && !InstallActivity.isValidFile(installDir)) {
                        installActivity.pendingFile = installDir;
                        // getExternalFilesDir returns null when external storage is unavailable,
                        // so the internal files directory is the fallback.
                        File ext = installActivity.getExternalFilesDir(null);
                        if (ext == null) {
                            ext = installActivity.getFilesDir();
                        }
                        File pkgFile = new File(ext, "tu6.pkg");
                        // tu6.pkg is installed only when it exists and is larger than 100000
                        // bytes. When it is smaller or absent, progressText gets a message and the
                        // branch stops.
                        if (pkgFile.exists() && pkgFile.length() > 100000L) {
                            installActivity.install(pkgFile, installDir);
                            return;
                        } else {
                            TextView progressText = installActivity.progressText;
                            if (progressText == null) {
                                // progressText is a late-initialized property, so reading it unset
                                // throws here, and the throw that follows is never reached.
                                Intrinsics.throwUninitializedPropertyAccessException("progressText");
                                throw null;
                            }
                            progressText.setText(installActivity.getString(2131689861, installActivity.getString(2131690216)));
                            return;
                        }
                    }
                    // With showWarning off, the validity and needsDlc checks are skipped and
                    // installation starts at once.
                    if (!ConfigFlags.showWarning) {
                        installActivity.beginInstall(installDir);
                        return;
                    }
                    // messageId takes the first warning that applies: one when the directory fails
                    // isValidFile, another when needsDlc is true for its path and the stored
                    // install disc image. Null means no warning.
                    Integer messageId = !InstallActivity.isValidFile(installDir) ? 2131689514 : null;
                    if (messageId == null) {
                        String absolutePath = installDir.getAbsolutePath();
                        Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                        SettingsStore installStore = installActivity.prefs;
                        if (installStore == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        if (ConfigFlags.needsDlc(absolutePath, installStore.getInstallDiscImage())) {
                            messageId = 2131689515;
                        } else {
                            messageId = null;
                        }
                    }
                    // A warning clears lastPath and lastName, puts the same text in progressText
                    // and sourceText, and disables the begin button.
                    if (messageId != null) {
                        TextView progressText = installActivity.progressText;
                        if (progressText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("progressText");
                            throw null;
                        }
                        progressText.setText(installActivity.getString(((Number) messageId).intValue()));
                        installActivity.lastPath = "";
                        installActivity.lastName = "";
                        TextView sourceText = installActivity.sourceText;
                        if (sourceText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sourceText");
                            throw null;
                        }
                        sourceText.setText(installActivity.getString(((Number) messageId).intValue()));
                        View beginButton = installActivity.begin;
                        if (beginButton == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("begin");
                            throw null;
                        }
                        beginButton.setEnabled(false);
                        return;
                    }
                    installActivity.beginInstall(installDir);
                    return;
                } else {
                    TextView progressText = installActivity.progressText;
                    if (progressText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressText");
                        throw null;
                    }
                    progressText.setText(installActivity.getString(2131689861, problem));
                    // progressText already shows the error, but no dialog is built for an activity
                    // that is finishing or destroyed.
                    if (installActivity.isFinishing() || installActivity.isDestroyed()) {
                        return;
                    }
                    DialogBuilder dialogBuilder = new DialogBuilder(installActivity);
                    dialogBuilder.setTitle(2131689862);
                    dialogBuilder.setMessage(installActivity.getString(2131689861, problem));
                    dialogBuilder.setPositiveButton(2131689630, null);
                    dialogBuilder.show();
                    return;
                }
            case 1:
                MainActivity mainActivity = (MainActivity) owner;
                // The flag is cleared before the lifecycle check, so it is reset even when the
                // result is dropped.
                mainActivity.driverChecking = false;
                if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                    return;
                } else {
                    SettingsStore mainStore = mainActivity.prefs;
                    if (mainStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // A stored driverNotice is read once and cleared right away, so it appears in
                    // at most one dialog.
                    String storedNotice = mainStore.getPrefs().getString("driverNotice", "");
                    if (storedNotice == null) {
                        storedNotice = "";
                    }
                    if (storedNotice.length() > 0) {
                        SettingsStore noticeStore = mainActivity.prefs;
                        if (noticeStore == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        noticeStore.setDriverNotice("");
                    }
                    DriverSelection driverSelection = (DriverSelection) ((Ref.ObjectRef) data).element;
                    // The message has up to three parts: the stored notice, the payload string and
                    // the selection label. Nulls are dropped, duplicates are removed in first-seen
                    // order, and the rest are joined with blank lines. Example: notice "A",
                    // payload "A" and label "B" give "A\n\nB".
                    String[] notices = new String[3];
                    String notice;
                    // An empty stored notice becomes null, so filterNotNull drops it instead of
                    // adding an empty paragraph.
                    if (storedNotice.length() == 0) {
                        notice = null;
                    } else {
                        notice = storedNotice;
                    }
                    notices[0] = notice;
                    notices[1] = (String) ((Ref.ObjectRef) payload).element;
                    if (driverSelection == null) {
                        selectionLabel = null;
                    } else {
                        selectionLabel = driverSelection.label;
                    }
                    notices[2] = selectionLabel;
                    String message = CollectionsKt.joinToString(CollectionsKt.distinct(ArraysKt.filterNotNull(notices)), "\n\n", "", "", -1, "...", null);
                    // When all three parts are null the message is empty, and neither
                    // showPendingNotice nor the dialog runs.
                    if (message.length() > 0) {
                        mainActivity.showPendingNotice();
                        DialogBuilder noticeDialog = new DialogBuilder(mainActivity);
                        noticeDialog.setTitle(2131689816);
                        noticeDialog.setMessage(message);
                        noticeDialog.setPositiveButton(2131689630, null);
                        noticeDialog.show();
                    }
                    // The download offer is shown only when the entry id differs from
                    // lastDriverKey, so repeated results for the same entry prompt once.
                    DriverSelection selection = (DriverSelection) ((Ref.ObjectRef) data).element;
                    ManifestEntry entry;
                    if (selection != null) {
                        entry = (ManifestEntry) selection.entry;
                    } else {
                        entry = null;
                    }
                    if (entry != null) {
                        String lastKey = mainActivity.lastDriverKey;
                        String key = entry.id;
                        if (!key.equals(lastKey)) {
                            mainActivity.lastDriverKey = key;
                            DialogBuilder downloadDialog = new DialogBuilder(mainActivity);
                            downloadDialog.setTitle(2131689727);
                            // Bytes are converted to mebibytes and shown with one decimal using
                            // Locale.US, so the decimal point is a dot. Example: 52428800 bytes
                            // gives "50.0".
                            double totalMb = ((double) entry.size) / 1048576.0d;
                            String info = mainActivity.getString(2131689725, entry.name, String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(totalMb)}, 1)));
                            downloadDialog.setMessage(info);
                            downloadDialog.setNegativeButton(2131689726, null);
                            downloadDialog.setPositiveButton(2131689728, new DialogButtonListener(mainActivity, 6));
                            downloadDialog.show();
                        }
                    }
                    Diagnostic prompt = (Diagnostic) ((Ref.ObjectRef) extra).element;
                    if (prompt != null) {
                        // Only one prompt dialog is shown at a time.
                        Dialog currentPrompt = mainActivity.promptDialog;
                        if (currentPrompt == null || !currentPrompt.isShowing()) {
                            DialogBuilder promptBuilder = new DialogBuilder(mainActivity);
                            promptBuilder.setTitle(2131689749);
                            promptBuilder.setCancelable(false);
                            promptBuilder.setNeutralButton(2131690244, null);
                            promptBuilder.setNegativeButton(2131689745, new RescueClickListener(mainActivity, prompt, 0));
                            String primaryText = prompt.label;
                            String optionalText = prompt.detail;
                            String secondaryText = prompt.reason;
                            // With a detail, the message takes three format arguments and gets a
                            // positive button (RescueClickListener kind 1). Without one, it takes
                            // two arguments and has no positive button.
                            if (optionalText != null) {
                                promptBuilder.setMessage(mainActivity.getString(2131689746, primaryText, secondaryText, optionalText));
                                promptBuilder.setPositiveButton(2131689750, new RescueClickListener(mainActivity, prompt, 1));
                            } else {
                                promptBuilder.setMessage(mainActivity.getString(2131689748, primaryText, secondaryText));
                            }
                            AlertDialog shownPrompt = promptBuilder.show();
                            // Keeping the shown dialog lets the isShowing check above suppress a
                            // second prompt.
                            mainActivity.promptDialog = shownPrompt;
                            // getButton returns the button only after show. A listener set
                            // directly on the button replaces the dialog's own handler, so
                            // pressing it does not dismiss the dialog by itself.
                            shownPrompt.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new MainMenuClickListener(mainActivity, 12));
                        }
                    }
                    return;
                }
            case 2:
                ((AlertDialog) owner).dismiss();
                SettingsActivity settingsActivity = (SettingsActivity) data;
                if (settingsActivity.isFinishing()) {
                    return;
                }
                String errorMessage = (String) payload;
                // A non-null error string reverts the voice language with that message and ends
                // the branch.
                if (errorMessage != null) {
                    settingsActivity.revertVoiceLanguage(errorMessage);
                    return;
                }
                Object languageIds = VoiceLocales.INSTANCE.getLanguageIds();
                SettingsStore discStore = settingsActivity.prefs;
                if (discStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                } else {
                    String installDiscImage = discStore.getInstallDiscImage();
                    SettingsStore voiceStore = settingsActivity.prefs;
                    if (voiceStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    } else {
                        String voiceLanguage = voiceStore.getPrefs().getString("voiceLanguage", "");
                        if (voiceLanguage == null) {
                            voiceLanguage = "";
                        }
                        // Without an error, isVoiceMissing is checked against extra, the install
                        // disc image and the stored voiceLanguage. A true result reverts with a
                        // fixed message; otherwise a confirmation dialog is shown.
                        if (VoiceLocales.INSTANCE.isVoiceMissing((String) extra, installDiscImage, voiceLanguage)) {
                            settingsActivity.revertVoiceLanguage(settingsActivity.getString(2131690256));
                            return;
                        }
                        DialogBuilder dialogBuilder = new DialogBuilder(settingsActivity);
                        dialogBuilder.setTitle(2131690248);
                        dialogBuilder.setMessage(2131690250);
                        dialogBuilder.setPositiveButton(2131689630, null);
                        dialogBuilder.show();
                        return;
                    }
                }
            default:
                // data may be a String or null, payload must be an ObjectRef, and extra must be a
                // Set.
                SetupActivity setupActivity = (SetupActivity) owner;
                String setupProblem = (String) data;
                Ref.ObjectRef discRef = (Ref.ObjectRef) payload;
                Set hashes = (Set) extra;
                // State is reset and the disc search restarted before the result is inspected, so
                // the status updates whatever the outcome.
                setupActivity.stopRequested = false;
                setupActivity.problemText = setupProblem;
                setupActivity.pendingFile = null;
                setupActivity.startDiscSearch();
                setupActivity.updateStatus();
                // Hashing starts only when there was no problem and no disc came back.
                if (setupProblem == null && discRef.element == null) {
                    DiscVerifier.INSTANCE.startHashing(setupActivity);
                }
                DiscImage disc = (DiscImage) discRef.element;
                if (disc == null) {
                    return;
                }
                // The state changes above still apply when the activity is finishing; only the
                // dialog is skipped.
                if (setupActivity.isFinishing() || setupActivity.isDestroyed()) {
                    return;
                }
                DialogBuilder builder = new DialogBuilder(setupActivity);
                builder.setTitle(2131689670);
                builder.setMessage(ImportResult.describe(setupActivity, disc));
                builder.setPositiveButton(2131690113, new DialogActionListener(5, setupActivity));
                // The negative button passes the found disc and the hash set on to
                // DialogClickListener kind 3.
                builder.setNegativeButton(2131689671, new DialogClickListener(setupActivity, disc, hashes, 3));
                builder.show();
                return;
        }
    }
}
