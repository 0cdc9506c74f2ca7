/*
 * Compiles one job's data file by running an external process through KitBuilder.runProcess, which
 * writes its output to a .part file beside the job's base file and is given a .log file that is
 * read back on failure. Once the process ends, every change to the counters, the queue and the
 * error holder passed in happens inside synchronized(lock), and the block ends with notifyAll. On
 * success the .part file replaces the base file and the key is written. An exit of 137 requeues
 * the job while retries remain, cancellation discards the output, and other outcomes set
 * errorSink.
 */
package R;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;

public final class CompileTask implements Runnable
{
    public final KeyedFileSet job;
    public final ArrayList extraArgs;
    public final File includeRoot;
    public final Context context;
    /**
     * lock guards the holders below, which may be shared by several tasks; run reads and changes
     * them only while holding it.
     */
    public final Object lock;
    public final Ref.IntRef running;
    public final Ref.IntRef succeeded;
    public final ProgressSnapshot stats;
    /**
     * One counter for all requeues rather than one per job, so every task given the same holder
     * draws from one pool.
     */
    public final Ref.IntRef retries;
    public final ArrayDeque queue;
    public final Ref.ObjectRef errorSink;

	public CompileTask(final KeyedFileSet job, final ArrayList extraArgs, final File includeRoot, final Context context, final Object lock, final Ref.IntRef running, final Ref.IntRef succeeded, final ProgressSnapshot stats, final Ref.IntRef retries, final ArrayDeque queue, final Ref.ObjectRef errorSink) {
		super();
        this.job = job;
        this.extraArgs = extraArgs;
        this.includeRoot = includeRoot;
        this.context = context;
        this.lock = lock;
        this.running = running;
        this.succeeded = succeeded;
        this.stats = stats;
        this.retries = retries;
        this.queue = queue;
        this.errorSink = errorSink;
	}

    @Override
    public final void run() {
        final KeyedFileSet job = this.job;
        final ArrayList<Object> extraArgs = this.extraArgs;
        final File includeRoot = this.includeRoot;
        final Context context = this.context;
        final Object lock = this.lock;
        final Ref.IntRef running = this.running;
        final Ref.IntRef succeeded = this.succeeded;
        final ProgressSnapshot stats = this.stats;
        final Ref.IntRef retries = this.retries;
        final ArrayDeque queue = this.queue;
        final Ref.ObjectRef errorSink = this.errorSink;
        // The process writes to a .part file, so a failed or killed run never leaves partial
        // output at baseFile; only a successful rename puts output there.
        final File partFile = new File(job.baseFile.getPath() + ".part");
        final File logFile = new File(job.baseFile.getPath() + ".log");
        final ArrayList defines = job.owner.defines;
        final ArrayList<Object> defineArgs = new ArrayList<Object>(CollectionsKt.collectionSizeOrDefault(defines, 10));
        final Iterator iterator = defines.iterator();
        while (iterator.hasNext()) {
            defineArgs.add("-D" + (String)iterator.next());
        }
        // Arguments go in this order: extraArgs, one -D per define, -I with
        // includeRoot/owner.tree, then -c dataFile and -o partFile. For example, extraArgs [-O2]
        // and defines [A=1] give -O2 -DA=1 -I ... -c ... -o ....part.
        final List args = CollectionsKt.plus((java.util.Collection) CollectionsKt.plus((java.util.Collection) extraArgs, (Iterable) defineArgs), (Iterable) CollectionsKt.listOf(new String[] { "-I", new File(includeRoot, job.owner.tree).getPath(), "-c", job.dataFile.getPath(), "-o", partFile.getPath() }));
        int exitCode;
        String message = null;
        try {
            // runProcess does not declare DriverException; this keeps the catch below legal
            if (false) {
                throw (DriverException) null;
            }
            // The key file is removed before the run and written again only after the rename
            // succeeds, so a failed or cancelled run leaves no key beside an unverified baseFile.
            job.keyFile.delete();
            exitCode = KitBuilder.runProcess(context, args, includeRoot, logFile);
        }
        catch (final DriverException ex) {
            exitCode = -1;
        }
        catch (final IOException ex) {
            message = ex.getMessage();
            if (message == null) {
                message = ex.toString();
            }
            exitCode = -1;
        }
        synchronized (lock) {
            --running.element;
            if (KitBuilder.cancelled) {
                partFile.delete();
            }
            else if (exitCode == 0 && partFile.renameTo(job.baseFile)) {
                FilesKt.writeText(job.keyFile, job.key, Charsets.UTF_8);
                ++succeeded.element;
                ++stats.compiled;
                logFile.delete();
            }
            // exit code 137 (killed) is retried while retries remain
            else if (exitCode == 137 && retries.element > 1) {
                --retries.element;
                partFile.delete();
                queue.addFirst(job);
            }
            else {
                final String name = job.dataFile.getName();
                if (message == null) {
                    message = KitBuilder.tailOf(logFile);
                }
                errorSink.element = context.getString(2131689578, new Object[] { name, message });
            }
            // Wakes any thread waiting on lock so it can re-check the counters, the queue and
            // errorSink.
            lock.notifyAll();
        }
    }
}
