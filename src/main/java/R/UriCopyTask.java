package R;

import android.net.Uri;

import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Copies a picked Uri into a file off the main thread and posts the outcome back. patternWrapper.b
 * stays unset when the copy succeeds.
 */
public final class UriCopyTask implements kotlin.jvm.functions.Function0<Object> {

    public UriCopyTask(InstallActivity  a, Uri  b, File  c, long d) {activity = a;activity2 = b;file = c;sliderMax20 = d;}
    public final InstallActivity activity;
    public final Uri activity2;
    public final File file;
    public final long sliderMax20;

    @Override
    public final Object invoke() {
        InstallActivity installActivity = this.activity;
        Uri uri = this.activity2;
        File file = this.file;
        long j = this.sliderMax20;
        kotlin.jvm.internal.Ref.ObjectRef patternWrapper = new kotlin.jvm.internal.Ref.ObjectRef();
        try {
            long j3 = 0;
            InputStream openInputStream = installActivity.getContentResolver().openInputStream(uri);
            try {
                if (openInputStream == null) {
                    throw new IllegalStateException("no stream");
                }
                // Kept in activeStream so the open stream is reachable from outside while copying.
                // It is cleared in finally on every path.
                installActivity.activeStream = openInputStream;
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    // 1 MiB buffer. Progress is posted once more than 8 MiB has been copied since
                    // the last post, so roughly at 9 MiB, 18 MiB, and so on.
                    byte[] bArr = new byte[1048576];
                    long j2 = 0;
                    while (true) {
                        // Checked before each read, so clearing copying stops the copy within one
                        // buffer.
                        if (!installActivity.copying) {
                            break;
                        }
                        int read = openInputStream.read(bArr);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(bArr, 0, read);
                        j3 += read;
                        if (j3 - j2 > 8388608) {
                            installActivity.handler.post(new ProgressUpdater(j, installActivity, j3));
                            j2 = j3;
                        }
                    }
                } catch (Throwable th) {
                    kotlin.io.CloseableKt.closeFinally(fileOutputStream, th);
                    throw th;
                }
                kotlin.io.CloseableKt.closeFinally(fileOutputStream, null);
            } catch (Throwable th) {
                kotlin.io.CloseableKt.closeFinally(openInputStream, th);
                throw th;
            }
            kotlin.io.CloseableKt.closeFinally(openInputStream, null);
            // A cancelled or short copy deletes the partial file. The size check runs only when an
            // expected size is known (j > 0).
            if (!installActivity.copying) {
                file.delete();
                patternWrapper.element = installActivity.getString(R.string.install_cancelled);
            } else if (j > 0 && j3 < j) {
                file.delete();
                patternWrapper.element = "Incomplete copy: expected " + j + " bytes, got " + j3 + " bytes";
            }
        } catch (Throwable th) {
            file.delete();
            String message;
            // If copying was cleared, any exception is reported as a cancellation, not as its own
            // message.
            if (!installActivity.copying) {
                message = installActivity.getString(R.string.install_cancelled);
            } else {
                message = th.getMessage();
                if (message == null) {
                    message = "copy failed";
                }
            }
            patternWrapper.element = message;
        } finally {
            installActivity.activeStream = null;
        }
        installActivity.handler.post(new MainThreadAction(installActivity, patternWrapper, file, 3));
        return kotlin.Unit.INSTANCE;
    }
}
