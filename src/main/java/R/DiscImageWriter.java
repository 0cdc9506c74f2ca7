/*
 * Copies one byte range of a disc image from a FileChannel into an OutputStream, exposed as a
 * Kotlin function that is called with the stream. It reads length bytes starting at offset through
 * a 1 MiB heap buffer, using positional reads that leave the channel's own position unchanged. If
 * the data runs out early, the copy stops with an IOException naming the image id. Checked
 * exceptions are rethrown unchecked through sneakyThrow.
 */
package R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class DiscImageWriter implements Function1<Object, Object> {
    public final long length;
    public final FileChannel channel;
    public final long offset;
    public final ConfigFlags image;

    public DiscImageWriter(long length, FileChannel channel, long offset, ConfigFlags image) {
        this.length = length;
        this.channel = channel;
        this.offset = offset;
        this.image = image;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            OutputStream outputStream = (OutputStream) obj;
            Intrinsics.checkNotNullParameter(outputStream, "output");
            ByteBuffer allocate = ByteBuffer.allocate(1048576);
            long j = 0L;
            while (j < this.length) {
                ((Buffer) allocate).clear().limit((int) Math.min(allocate.capacity(), this.length - j));
                int read = this.channel.read(allocate, this.offset + j);
                // A read of -1 at end of file, or 0, means the image is shorter than offset plus
                // length; without this check j would stop advancing and the loop would never end.
                if (read <= 0) {
                    throw new IOException("the disc image ends inside " + this.image.id);
                }
                outputStream.write(allocate.array(), 0, read);
                j += (long) read;
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
