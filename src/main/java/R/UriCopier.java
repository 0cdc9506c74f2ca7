package R;

import android.net.Uri;

import com.mw2.recomp.DriverActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the content at [uri] into the File handed to c, reading through the activity's content
 * resolver. [mode] picks the switch branch in c: 0 takes the first branch, any other value the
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
                    File it = (File) target;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "target");
                    InputStream openInputStream = this.activity.getContentResolver().openInputStream(this.uri);
                    // openInputStream may return null. That case fails with an IOException
                    // carrying a localized message instead of producing an empty file.
                    if (openInputStream == null) {
                        throw new IOException(this.activity.getString(2131689720));
                    }
                    try {
                        // FileOutputStream creates the target or truncates an existing one, so a
                        // copy that fails midway leaves a partial file behind.
                        FileOutputStream output = new FileOutputStream(it);
                        try {
                            kotlin.io.ByteStreamsKt.copyTo(openInputStream, output, 65536);
                        } catch (Throwable copyError) {
                            kotlin.io.CloseableKt.closeFinally(output, copyError);
                            throw copyError;
                        }
                        kotlin.io.CloseableKt.closeFinally(output, null);
                    } catch (Throwable error) {
                        kotlin.io.CloseableKt.closeFinally(openInputStream, error);
                        throw error;
                    }
                    kotlin.io.CloseableKt.closeFinally(openInputStream, null);
                    return kotlin.Unit.INSTANCE;
                default:
                    File it2 = (File) target;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it2, "target");
                    InputStream openInputStream2 = this.activity.getContentResolver().openInputStream(this.uri);
                    if (openInputStream2 == null) {
                        throw new IOException(this.activity.getString(2131689720));
                    }
                    try {
                        FileOutputStream output2 = new FileOutputStream(it2);
                        try {
                            kotlin.io.ByteStreamsKt.copyTo(openInputStream2, output2, 65536);
                        } catch (Throwable copyError2) {
                            kotlin.io.CloseableKt.closeFinally(output2, copyError2);
                            throw copyError2;
                        }
                        kotlin.io.CloseableKt.closeFinally(output2, null);
                    } catch (Throwable error2) {
                        kotlin.io.CloseableKt.closeFinally(openInputStream2, error2);
                        throw error2;
                    }
                    kotlin.io.CloseableKt.closeFinally(openInputStream2, null);
                    return kotlin.Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // IOException and other checked exceptions leave c unwrapped through rethrow, since c
            // declares no checked exceptions.
            throw rethrow(thrown);
        }
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    public UriCopier(DriverActivity driverActivity, Uri uri, int i) {
        this.mode = i;
        this.activity = driverActivity;
        this.uri = uri;
    }
}
