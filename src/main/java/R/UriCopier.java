/*
 * Streams the bytes behind a content Uri into a local file through the activity's ContentResolver,
 * for use as a Kotlin one-argument function. Both streams are closed on every path, the output
 * before the input. Any failure, checked or not, leaves invoke unchanged through rethrow.
 */
package R;

import android.net.Uri;

import com.mw2.recomp.DriverActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the content at [uri] into the File handed to invoke, reading through the activity's content
 * resolver. [mode] picks the switch branch in invoke: 0 takes the first branch, any other value the
 * default.
 */
public final class UriCopier implements kotlin.jvm.functions.Function1 {
    public final Uri uri;
    public final DriverActivity activity;
    public final int mode;

    @Override
    public final Object invoke(Object target) {
        try {
            switch (this.mode) {
                case 0:
                    File file = (File) target;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(file, "target");
                    // openInputStream can return null; that becomes an IOException with a
                    // string-resource message rather than a later NullPointerException.
                    InputStream input = this.activity.getContentResolver().openInputStream(this.uri);
                    if (input == null) {
                        throw new IOException(this.activity.getString(2131689720));
                    }
                    try {
                        // Opening the output creates or truncates the target file; if this throws,
                        // the outer catch still closes the input.
                        FileOutputStream output = new FileOutputStream(file);
                        try {
                            // Copies until end of stream through a 65536-byte buffer; if reading
                            // fails midway, the bytes already written stay in the file.
                            kotlin.io.ByteStreamsKt.copyTo(input, output, 65536);
                        } catch (Throwable copyError) {
                            // closeFinally closes the stream and attaches any close failure to
                            // copyError as a suppressed exception, so the copy error stays the one
                            // thrown.
                            kotlin.io.CloseableKt.closeFinally(output, copyError);
                            throw copyError;
                        }
                        // On success, a failure to close the output is thrown on its own, and the
                        // outer catch then closes the input.
                        kotlin.io.CloseableKt.closeFinally(output, null);
                    } catch (Throwable error) {
                        kotlin.io.CloseableKt.closeFinally(input, error);
                        throw error;
                    }
                    kotlin.io.CloseableKt.closeFinally(input, null);
                    return kotlin.Unit.INSTANCE;
                default:
                    File targetFile = (File) target;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(targetFile, "target");
                    InputStream inputStream = this.activity.getContentResolver().openInputStream(this.uri);
                    if (inputStream == null) {
                        throw new IOException(this.activity.getString(2131689720));
                    }
                    try {
                        FileOutputStream output = new FileOutputStream(targetFile);
                        try {
                            kotlin.io.ByteStreamsKt.copyTo(inputStream, output, 65536);
                        } catch (Throwable copyError) {
                            kotlin.io.CloseableKt.closeFinally(output, copyError);
                            throw copyError;
                        }
                        kotlin.io.CloseableKt.closeFinally(output, null);
                    } catch (Throwable error) {
                        kotlin.io.CloseableKt.closeFinally(inputStream, error);
                        throw error;
                    }
                    kotlin.io.CloseableKt.closeFinally(inputStream, null);
                    return kotlin.Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // IOException and other checked exceptions leave invoke unwrapped through rethrow, since
            // invoke declares no checked exceptions.
            throw rethrow(thrown);
        }
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler needs no throws
        // clause; the erased cast does nothing at run time, and the original exception object is
        // thrown. The declared return type lets callers write throw before the call.
        throw (T) thrown;
    }

    public UriCopier(DriverActivity driverActivity, Uri uri, int mode) {
        this.mode = mode;
        this.activity = driverActivity;
        this.uri = uri;
    }
}
