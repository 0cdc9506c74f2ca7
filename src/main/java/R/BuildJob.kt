/*
 * Runs as a parameterless function whose work is chosen by mode. In mode 0 it calls KitBuilder in
 * a loop until no new library is missing, and it turns the way the loop ended into a BuildSettings
 * outcome. It then appends a device and timing summary to KitBuilder's report file, resets
 * KitBuilder.progress and posts the outcome to the service's handler. Mode 1 answers for
 * KitBuilder whether a build may continue. Other modes read recent releases from the GitHub API
 * and show an update banner on the UI thread for the newest release that fits this game and patch
 * line.
 */
package R

import android.content.ContextWrapper
import android.os.Build
import android.os.SystemClock
import com.mw2.recomp.GameBuildService
import com.mw2.recomp.MainActivity
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import app.tasks2.DispatchTask
import R.ConfigFlags as BuildFlavor
import R.LogDialog as UpdateBanner

/** Mode 0 runs a build, mode 1 tells whether a build may go on, any other mode looks for a newer release. */
class BuildJob(
    val context: ContextWrapper,
    val startedByApp: Boolean,
    val mode: Int,
) : () -> Any {

    /**
     * This constructor always makes a mode-1 job, and mode 0 hands such a job to
     * KitBuilder.buildAll.
     */
    constructor(startedByApp: Boolean, service: GameBuildService) : this(service, startedByApp, 1)

    override fun invoke(): Any {
        when (mode) {
            0 -> {
                // Mode 0 needs a GameBuildService as its context; any other ContextWrapper throws
                // ClassCastException here, before any try block.
                val service = context as GameBuildService
                val ctx = service.applicationContext
                val job = BuildJob(startedByApp, service)
                val timings = LinkedHashMap<String, Long>()
                val stats = ProgressSnapshot()
                // Starts at the largest value so that any real sample replaces it.
                stats.lowestFreeMemoryMb = Long.MAX_VALUE
                val startedAt = SystemClock.elapsedRealtime()
                // The same LongRef and timings map go to every LapAccumulator, so all passes share
                // one start mark and one timing table.
                val stepStart = Ref.LongRef()
                stepStart.element = startedAt
                // Cleared first so that a reason left by an earlier run is not read by the
                // DriverException handler below.
                KitBuilder.stopReason = null
                var outcome: BuildSettings
                try {
                    val done = HashSet<String>()
                    // Build again until no library is left that was not built before.
                    while (true) {
                        val missing = KitBuilder.missingLibraries(ctx).map { it.library }
                        // Example: the first pass lists a and b while done is empty, so it builds
                        // and records both; if the second pass still lists a and b, the loop ends
                        // in success instead of retrying forever. An empty list ends the loop at
                        // once.
                        if (done.containsAll(missing)) { outcome = SuccessResult.INSTANCE; break }
                        KitBuilder.buildAll(ctx, startedByApp, job, stats, LapAccumulator(timings, stepStart))
                        done += missing
                    }
                } catch (_: DriverException) {
                    // A DriverException carries no reason of its own; a reason set on KitBuilder
                    // counts as stopped, and no reason counts as idle.
                    val glitch = KitBuilder.stopReason
                    outcome = if (glitch != null) StoppedOutcome(glitch) else IdleOutcome.INSTANCE
                } catch (failed: RecompFailure) {
                    outcome = StoppedOutcome(failed.failure)
                } catch (problem: ConfigException) {
                    // ConfigException is caught before the general handler and gives an empty
                    // message when it has none, while other exceptions fall back to toString.
                    outcome = ErrorResult(problem.message ?: "")
                } catch (problem: Exception) {
                    outcome = ErrorResult(problem.message ?: problem.toString())
                }
                // Write a summary of this build to the build log.
                try {
                    // An IOException while writing is ignored, so the outcome is still posted
                    // below.
                    val logFile = KitBuilder.reportFile(ctx)
                    val report = StringBuilder()
                    report.append(Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ": ")
                    report.append(
                        when (outcome) {
                            is SuccessResult -> "done"
                            is IdleOutcome -> "paused"
                            is StoppedOutcome -> "waiting (" + outcome.why.name.lowercase(Locale.ROOT) + ")"
                            is ErrorResult -> "failed: " + outcome.message
                            else -> ""
                        }
                    )
                    report.append(if (startedByApp) ", started by the app" else ", started by the player")
                    report.append(KitBuilder.formatTimings(SystemClock.elapsedRealtime() - startedAt, timings))
                    report.append("  files compiled: " + stats.compiled + "; kept from the build before: " + stats.reusedObjects + "\n")
                    val mostCompilers = stats.peakWorkers
                    // When peakWorkers is zero this line is left out, so the starting memory value
                    // never reaches the log.
                    if (mostCompilers > 0) {
                        report.append("  most compilers at once: " + mostCompilers + "; least free memory: " + stats.lowestFreeMemoryMb + " MB; ")
                        report.append("hottest battery: " + stats.peakTemperature + " C; worst thermal status: " + stats.peakThermalStatus + "\n")
                    }
                    logFile.appendText(report.toString())
                } catch (_: IOException) {
                }
                // Progress is reset after the report whatever the outcome, so the next run starts
                // from a fresh StepState.
                KitBuilder.progress = StepState()
                // Passes the outcome to the service's handler with code 4 instead of acting on it
                // from this thread.
                service.handler.post(DispatchTask(service, 4, outcome))
                return Unit
            }
            1 -> {
                // A build the player started may always continue; one the app started depends on
                // ImportResult.mayBuild.
                return if (startedByApp) {
                    val ctx = (context as GameBuildService).applicationContext
                    ImportResult.mayBuild(ctx)
                } else {
                    true
                }
            }
            else -> {
                val activity = context as MainActivity
                // The flags are checked in order and the first true one wins; when none is set,
                // the activity's primary flavor picks multiplayer or campaign.
                fun latestUpdateFlavor(): String = when {
                    BuildFlavor.isMw3 -> "mw3"
                    BuildFlavor.isBo3 -> "bo3-recomp"
                    BuildFlavor.isCod4 -> "cod4-recomp"
                    BuildFlavor.isAw -> "aw-recomp"
                    BuildFlavor.isMw2 -> "mw2-recomp"
                    activity.primaryFlavor == BuildFlavor.MULTIPLAYER -> "multiplayer"
                    else -> "campaign"
                }
                var shown = false
                try {
                    run {
                        val http = URL("https://api.github.com/repos/example-dev/bo3-recomp/releases?per_page=10").openConnection() as HttpURLConnection
                        http.connectTimeout = 15000; http.readTimeout = 15000
                        http.setRequestProperty("Accept", "application/vnd.github+json")
                        // Any response other than 200 ends the check without a banner; network and
                        // parse errors reach the outer Throwable handler.
                        if (http.responseCode != 200) return@run
                        val body = http.inputStream.bufferedReader().readText()
                        val list = JSONArray(body)
                        val game = latestUpdateFlavor()
                        // Asset names that contain tu6 belong to the tu6 line, and every other
                        // asset belongs to tu0.
                        val lineage = if (activity.isTu6Build()) "tu6" else "tu0"
                        // Only the newest release with an asset for this game and patch line counts.
                        for (index in 0 until list.length()) {
                            val entry = list.getJSONObject(index)
                            if (entry.optBoolean("draft")) continue
                            val assets = entry.optJSONArray("assets") ?: continue
                            // For mw2-recomp on tu0, an asset named MW2-Recomp-tu6.apk is rejected
                            // and mw2-recomp.zip matches, since the match ignores case and accepts
                            // any file type.
                            val matches = (0 until assets.length()).any { offset ->
                                val assetName = assets.getJSONObject(offset).optString("name")
                                val isGame = assetName.contains(game, ignoreCase = true)
                                val isTu6 = assetName.contains("tu6", ignoreCase = true)
                                isGame && (if (lineage == "tu6") isTu6 else !isTu6)
                            }
                            if (!matches) continue
                            val tag = entry.optString("tag_name")
                            // The version code comes from an "APK versionCode: N" line in the
                            // release notes, or else from the tag.
                            val code = Regex("APK versionCode:\\s*(\\d+)")
                                .find(entry.optString("body"))
                                ?.groupValues?.get(1)?.toIntOrNull()
                                ?: ImportResult.versionCodeFromTag(tag)
                            val app = activity.packageManager.getPackageInfo(activity.packageName, 0)
                            val current =
                                if (Build.VERSION.SDK_INT >= 28) app.longVersionCode.toInt() else @Suppress("DEPRECATION") app.versionCode
                            // Only the first matching release decides: if it is not newer than the
                            // installed code, or has no tag, older entries are not examined.
                            if (code <= current || tag.isEmpty()) return@run
                            // A tag already stored under seenUpdateTag is not offered again.
                            if (tag == (activity.prefs.getPrefs().getString("seenUpdateTag", "") ?: "")) return@run
                            val link = entry.optString("html_url")
                            // Unlike the match above, the download link needs an .apk asset; when
                            // none fits, the banner gets an empty string.
                            val download = (0 until assets.length()).map { offset -> assets.getJSONObject(offset) }.firstOrNull { asset: JSONObject ->
                                val assetName = asset.optString("name")
                                if (!assetName.endsWith(".apk", ignoreCase = true)) false else {
                                    val isTu6 = assetName.contains("tu6", ignoreCase = true)
                                    val matchesGame = assetName.contains(game, ignoreCase = true)
                                    val patchLine = if (lineage == "tu6") isTu6 else !isTu6
                                    matchesGame && patchLine
                                }
                            }?.optString("browser_download_url") ?: ""
                            val notes = entry.optString("body")
                            try {
                                activity.runOnUiThread(UpdateBanner(activity, tag, link, download, notes, current, code))
                            } catch (_: Throwable) {
                            }
                            // This is set even if posting the banner threw, so the fallback below
                            // is skipped.
                            shown = true
                            return@run
                        }
                    }
                } catch (_: Throwable) {
                }
                // Only checks the app started, and only when no banner was shown, post
                // ActivityRunnable with mode 1. This also happens after network or parse failures.
                if (startedByApp && !shown) activity.runOnUiThread(ActivityRunnable(activity, 1))
                return Unit
            }
        }
    }
}
