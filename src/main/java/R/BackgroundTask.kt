/*
 * Runs one of two background jobs as a no-argument function, and the constructor used decides
 * which. The list-and-index constructor sets kind 0, and invoke then returns the bytes behind a
 * content Uri. The activity constructor sets kind 1, and invoke then processes a run report or
 * runs a health check. All fields are fixed at construction, and invoke casts context and payload
 * back to the types each constructor stored. The report branch reads and writes files in the perf
 * directory while holding InstallPrefs.LOCK.
 */
package R

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.net.Uri
import com.mw2.recomp.CamoPacksActivity
import com.mw2.recomp.MainActivity
import com.mw2.recomp.PerfSendJob
import app.tasks2.DispatchTask
import java.io.File

internal class BackgroundTask : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> readUriBytes()
            else -> handlePerfReport()
        }
    }

    val kind: Int

    val arg: Int

    val context: Context

    val payload: Any

    constructor(arg: Int, context: Context, activity: MainActivity) {
        this.kind = 1
        this.context = context
        this.arg = arg
        this.payload = activity
    }

    constructor(context: CamoPacksActivity, uris: List<*>, index: Int) {
        this.kind = 0
        this.context = context
        this.payload = uris
        this.arg = index
    }

    /**
     * Throws if index is outside the list, if the element is not a Uri, or if the resolver returns
     * no stream; use closes the stream even when reading fails.
     */
    private fun readUriBytes(): Any? {
        val context = this.context as CamoPacksActivity
        val payload = this.payload as List<*>
        val index = this.arg
        val cr = context.contentResolver
        val uri = (payload[index] as Uri)
        val `is` = cr.openInputStream(uri)!!
        return `is`.use { it.readBytes() }
    }

    private fun handlePerfReport() {
        val act = this.payload as MainActivity
        // Here arg selects the work: 1 processes a finished run, and any other value only runs the
        // health check.
        val kind = this.arg
        val ctx = this.context
        if (kind == 1) {
            // If the run file exists while the game process is still running, a three-second wait
            // gives the process time to exit; both conditions are checked again under the lock, so
            // a game that is still running leaves the file for a later call.
            if (File(InstallPrefs.getPerfDir(ctx), "current.txt").isFile && InstallPrefs.isGameProcessRunning(ctx)) {
                Thread.sleep(3000)
            }
            val now = System.currentTimeMillis()
            synchronized(InstallPrefs.LOCK) {
                val perfDir = InstallPrefs.getPerfDir(ctx)
                val current = File(perfDir, "current.txt")
                if (current.isFile && !InstallPrefs.isGameProcessRunning(ctx)) {
                    val stats = try {
                        // Lines the parser maps to null are dropped, toMap keeps the last value
                        // for a duplicate key, and any read or parse failure yields an empty map.
                        current.readText(Charsets.UTF_8).lineSequence().mapNotNull(TextParsers<String, Pair<String, String>?>(15)).toMap()
                    } catch (e: Throwable) {
                        emptyMap()
                    }
                    // The run file is deleted whether or not reporting is allowed, so a run is
                    // never reported twice.
                    current.delete()
                    if (InstallPrefs.isAllowed(ctx)) {
                        val runReport = RunReport.buildReport(InstallPrefs.getInstallId(ctx, now),
                            InstallPrefs.buildDeviceInfo(), stats)
                        if (runReport != null) {
                            val log = InstallPrefs.readUploadQueue(ctx)
                            // each queued entry is prefixed with its day number
                            val line = "${now / 86_4000_00}\t${runReport}"
                            // Only the newest 20 entries are kept, so a full queue of 20 plus the
                            // new line loses its oldest entry; with now = 172800000 the prefix is
                            // 2 (172800000 / 86400000).
                            val newQueue = log.plus(line).takeLast(20).joinToString("\n")
                            val queueFile = File(InstallPrefs.getPerfDir(ctx), "queue.txt")
                            queueFile.writeText(newQueue, Charsets.UTF_8)
                        }
                    }
                }
            }
            // When flushing reports failure, a PerfSendJob that needs a network is scheduled so
            // sending is retried later; scheduling again under the same job id replaces the
            // pending job.
            if (!InstallPrefs.flushUploadQueue(ctx)) {
                val info = JobInfo.Builder(20550, ComponentName(ctx, PerfSendJob::class.java)).setRequiredNetworkType(1).build()
                val js = ctx.getSystemService("jobscheduler") as JobScheduler
                js.schedule(info)
            }
        } else if (InstallPrefs.checkHealth(ctx, false)) {
            act.runOnUiThread(DispatchTask(act, 9, ctx))
        }
    }
}
