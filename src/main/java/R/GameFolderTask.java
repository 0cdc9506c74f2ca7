/*
 * Runs one of two jobs for the settings activity. Mode 0 copies game data files from a chosen
 * folder into the game directory and hands a summary message to the UI thread. Only .ff, .pak and
 * .bik files are copied, and other files are reported with a reason. Any other mode does nothing
 * if the activity is finishing. Otherwise a non-null directory's path goes to installVoicePack,
 * and a null directory shows a dialog that cannot be cancelled.
 */
package R;

import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import com.mw2.recomp.SettingsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import app.tasks2.DispatchTask;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class GameFolderTask implements Runnable {
   public final int mode;

   public final SettingsActivity activity;

   public final File directory;

   public GameFolderTask(SettingsActivity activity, File directory, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.directory = directory;
   }

   @Override
   public final void run() {
      File directory = this.directory;
      SettingsActivity activity = this.activity;
      switch (this.mode) {
         case 0: {
            String message;
            try {
               SettingsStore prefs = activity.prefs;
               if (prefs == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("prefs");
                  throw null;
               }

               String targetPath = prefs.getGameDirectory();
               // An empty preference falls back to "<dir>/game", where dir is the external files
               // directory, or the internal files directory when getExternalFilesDir returns null.
               if (targetPath.length() == 0) {
                  File externalDir = activity.getExternalFilesDir(null);
                  targetPath = (externalDir == null ? activity.getFilesDir() : externalDir).getAbsolutePath() + "/game";
               }

               File target = new File(targetPath);
               // The source is checked before any target folder is made, so a non-directory aborts
               // into the outer catch with its name as the message.
               if (!directory.isDirectory()) {
                  throw new IllegalStateException(directory.getName());
               }

               // The mkdirs result is not checked; if the folder is missing, each copy fails on
               // its own and is listed as skipped.
               target.mkdirs();
               ArrayList<String> copied = new ArrayList<>();
               ArrayList<String> skipped = new ArrayList<>();
               File[] files = directory.listFiles();
               // listFiles returns null on an I/O error; that is handled like an empty folder.
               if (files != null) {
                  // Files are handled in the order given by this comparator, which is also the
                  // order of names in the summary.
                  Iterator iterator = ArraysKt.sortedWith(files, new SortComparator(15)).iterator();
                  while (iterator.hasNext()) {
                     File file = (File)iterator.next();
                     // Subfolders are ignored; there is no recursion.
                     if (!file.isFile()) {
                        continue;
                     }

                     String name = file.getName();
                     Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                     // Lowercasing with Locale.ROOT makes the extension test case-insensitive on
                     // every device locale, so "PATCH.FF" counts as a .ff file.
                     String lowerName = name.toLowerCase(Locale.ROOT);
                     Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
                     if (!StringsKt.endsWith(lowerName, ".ff", false)
                        && !StringsKt.endsWith(lowerName, ".pak", false)
                        && !StringsKt.endsWith(lowerName, ".bik", false)) {
                        String reason;
                        // Rejected files get one of two reason strings: one for .xex, .exe, .dll
                        // and .so files and one for everything else.
                        if (!StringsKt.endsWith(lowerName, ".xex", false)
                           && !StringsKt.endsWith(lowerName, ".exe", false)
                           && !StringsKt.endsWith(lowerName, ".dll", false)
                           && !StringsKt.endsWith(lowerName, ".so", false)) {
                           reason = activity.getString(2131689952);
                        } else {
                           reason = activity.getString(2131689951);
                        }

                        Intrinsics.checkNotNull(reason);
                        skipped.add(file.getName() + " (" + reason + ")");
                        continue;
                     }

                     File dest = new File(target, file.getName());
                     // A destination file with the same byte length counts as already present and
                     // is skipped silently, listed neither as copied nor as skipped; contents are
                     // not compared.
                     if (dest.isFile() && dest.length() == file.length()) {
                        continue;
                     }

                     // Copied into a ".part" file first and moved into place once complete.
                     File part = new File(target, file.getName() + ".part");
                     // closeFinally closes output before input and attaches any close failure to
                     // the exception already in flight, so the first error is the one that
                     // surfaces.
                     try {
                        FileInputStream input = new FileInputStream(file);
                        try {
                           FileOutputStream output = new FileOutputStream(part);
                           try {
                              ByteStreamsKt.copyTo(input, output, 8192);
                           } catch (Throwable e) {
                              CloseableKt.closeFinally(output, e);
                              throw e;
                           }

                           CloseableKt.closeFinally(output, null);
                        } catch (Throwable e) {
                           CloseableKt.closeFinally(input, e);
                           throw e;
                        }

                        CloseableKt.closeFinally(input, null);
                        // A failed rename throws, so the inner catch deletes the .part file and
                        // the destination is never left half written.
                        if (!part.renameTo(dest)) {
                           throw new IllegalStateException("write failed");
                        }

                        copied.add(file.getName());
                     } catch (Throwable e) {
                        // Any failure on one file removes its .part file, ignoring delete errors,
                        // and records the file as skipped; the loop then moves on to the next
                        // file.
                        try {
                           part.delete();
                        } catch (Throwable ignored) {
                        }

                        skipped.add(file.getName() + " (could not be written)");
                     }
                  }
               }

               // Both lists are empty when the folder has no regular files or every data file
               // already exists at the same size.
               if (copied.isEmpty() && skipped.isEmpty()) {
                  message = activity.getString(2131689950);
               } else {
                  Integer count = copied.size();
                  String skippedText;
                  if (skipped.isEmpty()) {
                     skippedText = "";
                  } else {
                     // A limit of -1 turns off truncation, so every skipped entry appears, one per
                     // line.
                     skippedText = activity.getString(2131689953, CollectionsKt.joinToString(skipped, "\n", "", "", -1, "...", null));
                     Intrinsics.checkNotNullExpressionValue(skippedText, "getString(...)");
                  }

                  // Example: with two files copied and one skipped, the string gets count 2 and
                  // the skipped text, then a blank line and the two copied names on separate
                  // lines.
                  message = activity.getString(2131689949, count, skippedText)
                     + (!copied.isEmpty() ? "\n\n" + CollectionsKt.joinToString(copied, "\n", "", "", -1, "...", null) : "");
               }
            } catch (Throwable e) {
               // This catch also covers an unset prefs field and a source that is not a folder; a
               // null exception message becomes an empty string.
               String error = e.getMessage();
               message = activity.getString(2131689861, error != null ? error : "");
            }

            Intrinsics.checkNotNull(message);
            // Whichever branch produced the message, it is shown through a DispatchTask run on the
            // UI thread.
            activity.runOnUiThread(new DispatchTask(activity, 13, message));
            return;
         }
         default: {
            if (!activity.isFinishing()) {
               if (directory != null) {
                  String path = directory.getPath();
                  Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
                  activity.installVoicePack(path);
               } else {
                  DialogBuilder dialog = new DialogBuilder(activity);
                  dialog.setTitle(2131690248);
                  dialog.setMessage(2131690255);
                  // Back cannot dismiss this dialog, so the user must choose one of its two
                  // buttons.
                  dialog.params.cancelable = false;
                  dialog.setNegativeButton(2131689616, new SettingsClickListener(activity, 2));
                  dialog.setPositiveButton(2131690249, new SettingsClickListener(activity, 3));
                  dialog.show();
               }
            }
            return;
         }
      }
   }
}
