/*
 * Copies a content Uri into a local file in 1 MiB chunks, with progress updates and a cancel
 * check. The activity's copying flag is read before each chunk. activeStream holds the open input
 * stream while the copy runs. Progress and the final outcome both go out through the activity's
 * handler. The outcome is posted once as a MainThreadAction. The file is deleted on cancel, on a
 * short copy and on failure.
 */
package R;

import android.net.Uri;

import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Copies a picked Uri into a file off the main thread and posts the outcome back.
 * errorMessage.element stays unset when the copy succeeds.
 */
public final class UriCopyTask implements kotlin.jvm.functions.Function0 {

    public UriCopyTask(InstallActivity  installActivity, Uri  uri, File  target, long expectedSize) {activity = installActivity;activity2 = uri;file = target;sliderMax20 = expectedSize;}
    public final InstallActivity activity;
    public final Uri activity2;
    public final File file;
    public final long sliderMax20;

    @Override
    public final Object invoke() {
        InstallActivity installActivity = this.activity;
        Uri uri = this.activity2;
        File file = this.file;
        long expectedSize = this.sliderMax20;
        kotlin.jvm.internal.Ref.ObjectRef errorMessage = new kotlin.jvm.internal.Ref.ObjectRef();
        try {
            long copied = 0;
            // openInputStream may return null. That case becomes an exception, so the outer catch
            // deletes the file and reports "no stream".
            InputStream input = installActivity.getContentResolver().openInputStream(uri);
            try {
                if (input == null) {
                    throw new IllegalStateException("no stream");
                }
                // activeStream is reset to null in the finally block, whatever the outcome.
                installActivity.activeStream = input;
                FileOutputStream output = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[1048576];
                    long lastPosted = 0;
                    while (true) {
                        // The flag is checked only between reads, so a cancel takes effect after
                        // the current chunk.
                        if (!installActivity.copying) {
                            break;
                        }
                        int read = input.read(buffer);
                        // A read returning -1 at end of stream, or 0, ends the loop.
                        if (read <= 0) {
                            break;
                        }
                        output.write(buffer, 0, read);
                        copied += read;
                        // Progress is posted once more than 8 MiB have been copied since the last
                        // post. With full 1 MiB reads, updates go out at 9, 18 and 27 MiB, because
                        // a gap of exactly 8 MiB is not greater.
                        if (copied - lastPosted > 8388608) {
                            installActivity.handler.post(new ProgressUpdater(expectedSize, installActivity, copied));
                            lastPosted = copied;
                        }
                    }
                } catch (Throwable th) {
                    // closeFinally closes the stream and keeps the original exception as the one
                    // that propagates.
                    kotlin.io.CloseableKt.closeFinally(output, th);
                    throw th;
                }
                kotlin.io.CloseableKt.closeFinally(output, null);
            } catch (Throwable th) {
                kotlin.io.CloseableKt.closeFinally(input, th);
                throw th;
            }
            kotlin.io.CloseableKt.closeFinally(input, null);
            // A cancelled or short copy deletes the partial file. The size check runs only when an
            // expected size is known (expectedSize > 0).
            if (!installActivity.copying) {
                file.delete();
                errorMessage.element = installActivity.getString(R.string.install_cancelled);
            } else if (expectedSize > 0 && copied < expectedSize) {
                file.delete();
                errorMessage.element = "Incomplete copy: expected " + expectedSize + " bytes, got " + copied + " bytes";
            }
        } catch (Throwable th) {
            file.delete();
            String message;
            // When copying is already false, any exception is reported with the cancel message
            // instead of its own text.
            if (!installActivity.copying) {
                message = installActivity.getString(R.string.install_cancelled);
            } else {
                message = th.getMessage();
                if (message == null) {
                    message = "copy failed";
                }
            }
            errorMessage.element = message;
        } finally {
            installActivity.activeStream = null;
        }
        // This post sits after the try statement, so it runs once per invoke after success, cancel
        // or failure. MainThreadAction mode 3 receives the message and the file.
        installActivity.handler.post(new MainThreadAction(installActivity, errorMessage, file, 3));
        return kotlin.Unit.INSTANCE;
    }
}
