/*
 * Copies a byte range of an open file channel into a new file in the shared Download collection,
 * after checking that the range starts with the expected four-byte magic. A static initializer
 * fixes three values: the slug used for file names, a flag that is set only when debugEnabled is
 * true and neither host flag of ConfigFlags is set, and a documentation Uri. fileName supplies the
 * display name, which exportToDownloads uses both to delete an older copy and to name the new
 * entry.
 */
package R;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public abstract class ExecutableExporter {

    public static final Uri docsUrl;
    public static final boolean enabled;
    /**
     * Takes the text after the last slash and drops a trailing "-recomp", so the fixed slug yields
     * only its project part.
     */
    public static final String repoSlug = StringsKt.removeSuffix(StringsKt.substringAfterLast("example-dev/sample-recomp", '/', "example-dev/sample-recomp"), "-recomp");

    static {
        boolean isEnabled = false;
        // The suffix test is case-sensitive, because ignoreCase is false.
        if (GameLibraries.debugEnabled && StringsKt.endsWith("example-dev/sample-recomp", "-recomp", false)) {
            if (!ConfigFlags.linuxHost && !ConfigFlags.macHost) {
                isEnabled = true;
            }
        }
        enabled = isEnabled;
        Uri uri = Uri.parse("https://github.example/example-dev/sample-recomp/blob/main/docs/BUILD-WITHOUT-PC.md");
        Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
        docsUrl = uri;
    }

    /**
     * For a title with label L the name is the slug, a hyphen and L. The same name is the key for
     * deleting an earlier export.
     */
    public static String fileName(ConfigFlags title) {
        Intrinsics.checkNotNullParameter(title, "title");
        return repoSlug + '-' + title.label;
    }

    public static void exportToDownloads(Context context, ConfigFlags gameTitle, FileChannel fileChannel, long offset, long length) throws IOException {
        ByteBuffer magic = ByteBuffer.allocate(4);
        // Reads the first four bytes at offset without moving the channel position. On a short
        // read the remaining bytes stay zero, so the comparison below fails.
        fileChannel.read(magic, offset);
        // An Xbox 360 executable starts with the "XEX2" magic.
        if (length < 4 || !Arrays.equals(magic.array(), "XEX2".getBytes(Charsets.UTF_8))) {
            throw new IOException(gameTitle.label + " is not an Xbox 360 executable");
        }
        String displayName = fileName(gameTitle);
        DiscImageWriter discImageWriter = new DiscImageWriter(length, fileChannel, offset, gameTitle);
        // MediaStore.Downloads exists only from API 29, so older releases stop here with an error.
        if (Build.VERSION.SDK_INT < 29) {
            throw new IOException("this needs Android 10 or later");
        }
        ContentResolver contentResolver = context.getContentResolver();
        Uri downloadsUri = MediaStore.Downloads.getContentUri("external");
        Intrinsics.checkNotNullExpressionValue(downloadsUri, "getContentUri(...)");
        // Removing any entry with the same display name first keeps a repeated export from leaving
        // the older file beside the new one.
        contentResolver.delete(downloadsUri, "_display_name = ?", new String[]{displayName});
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", displayName);
        contentValues.put("mime_type", "application/octet-stream");
        contentValues.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
        // insert returns null when the provider refuses the row, and that is reported as an
        // unwritable folder.
        Uri fileUri = contentResolver.insert(downloadsUri, contentValues);
        if (fileUri == null) {
            throw new IOException("the Download folder cannot be written");
        }
        // A partly written file is removed again when anything fails.
        try {
            OutputStream stream = contentResolver.openOutputStream(fileUri);
            if (stream == null) {
                throw new IOException("the Download folder cannot be written");
            }
            try {
                discImageWriter.invoke(stream);
            } catch (Throwable writeError) {
                try {
                    throw writeError;
                } catch (Throwable rethrown) {
                    // closeFinally closes the stream and, if closing also fails, attaches that
                    // failure to the write error as suppressed. The write error is then rethrown
                    // unchanged.
                    CloseableKt.closeFinally(stream, writeError);
                    throw rethrown;
                }
            }
            CloseableKt.closeFinally(stream, null);
        } catch (Throwable exportError) {
            // Deleting the inserted Uri removes both the entry and any bytes already written,
            // before the error propagates to the caller.
            contentResolver.delete(fileUri, null, null);
            throw exportError;
        }
    }
}
