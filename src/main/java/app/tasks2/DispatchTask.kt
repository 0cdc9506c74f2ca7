/*
 * A single Runnable whose integer tag picks one of fourteen branches, each casting target and
 * payload to the types that branch needs, so a mismatched pair fails at the cast. Tags 1 and 11 do
 * file or network work and pass their result back with runOnUiThread. For tag 11 that result goes
 * through a new DispatchTask with tag 12. Most activity branches change the screen only while the
 * activity is neither finishing nor destroyed. Tag 4 ends a GameBuildService run: it stores the
 * outcome in the "game-build" preferences, then either starts a new build or stops the service.
 */
package app.tasks2

import R.DialogBuilder as AlertDialogBuilder
import R.ConfigFlags as BuildFlavor
import R.DialogSubmitRunnable
import R.ErrorResult
import R.IdleOutcome
import R.BuildSettings
import R.ImportResult
import R.InstallDialogClickListener
import R.InstallPrefs
import R.InstallResultHandler
import R.OptionPickerOverlay
import R.SetupStage
import R.SetupState
import R.SettingsCallback
import R.SortComparator
import R.StoppedOutcome
import R.ToolchainPhase as StoppedWhy
import R.SuccessResult

import R.DiscSearchResult

import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.mw2.recomp.CamoPacksActivity
import com.mw2.recomp.ChargerJob
import com.mw2.recomp.DlcActivity
import com.mw2.recomp.GameActivity
import com.mw2.recomp.GameBuildService
import com.mw2.recomp.InstallActivity
import com.mw2.recomp.MainActivity
import com.mw2.recomp.SettingsActivity
import com.mw2.recomp.SetupActivity

import java.io.File
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.zip.ZipFile

/**
 * Runs one of several UI or background steps chosen by tag, and target and payload are cast to
 * whatever that tag expects. A tag outside 1..14 does nothing.
 */
class DispatchTask(val target: Any, val tag: Int, val payload: Any?) : Runnable {
    /**
     * Every branch reads target and payload through unchecked casts, so each caller must pair a
     * tag with the objects that branch expects.
     */
    override fun run() {
        when (tag) {
            1 -> {
                val activity = target as CamoPacksActivity
                val promise = payload
                val packs = activity.loadReleasePacks()
                val report = StringBuilder()
                for (pack in packs) {
                    // The same temp file name is reused for every pack and deleted in finally, so
                    // packs download one after another and a failed download never leaves a
                    // partial zip for the next pack.
                    val tmpZip = File(activity.cacheDir, "camo-fetch.zip")
                    try {
                        val conn = URL(pack.url).openConnection() as HttpURLConnection
                        // A connect wait over 15 s or a read gap over 30 s throws, and the catch
                        // records the failure for this pack only.
                        conn.connectTimeout = 15000
                        conn.readTimeout = 30000
                        // Any status other than 200 aborts this pack through the catch below,
                        // which puts the code in the report.
                        if (conn.responseCode != 200) throw IllegalStateException("HTTP ${conn.responseCode}")
                        // The digest gets exactly the bytes written to disk, so the hash covers
                        // the same file that is unzipped later.
                        val digest = MessageDigest.getInstance("SHA-256")
                        conn.inputStream.use { inStream ->
                            tmpZip.outputStream().use { out ->
                                val buffer = ByteArray(0x10000)
                                // Copies 64 KiB at a time until read returns -1 at end of stream.
                                while (true) {
                                    val read = inStream.read(buffer)
                                    if (read < 0) break
                                    digest.update(buffer, 0, read)
                                    out.write(buffer, 0, read)
                                }
                            }
                        }
                        // Each byte becomes two lowercase hex digits, for example 0x0A gives "0a"
                        // and -1 gives "ff", making a 64-character string. It is compared with
                        // pack.note lowercased, so an uppercase expected hash still matches.
                        val hash = digest.digest().joinToString("") { "%02x".format(it) }
                        if (hash != pack.note.lowercase()) throw IllegalStateException(activity.getString(2131689597))
                        val camosRoot = File(activity.gameDirectory, "camos")
                        val dst = File(camosRoot, pack.title)
                        // The old folder is wiped only after the hash matched, so a failed
                        // download keeps the previous copy, while a good one drops files the new
                        // release no longer has.
                        dst.deleteRecursively()
                        ZipFile(tmpZip).use { zip ->
                            for (entry in zip.entries().toList().sortedWith(SortComparator(4))) {
                                if (entry.isDirectory) continue
                                // Names resolve against camosRoot, not dst, so kept entries must
                                // sit under a top-level folder named after pack.title. With title
                                // "Desert", "Desert/a.png" is written, while "a.png" or "../x" is
                                // skipped by the check below.
                                val outFile = File(camosRoot, entry.name)
                                // Skip entries that would land outside the pack's own folder
                                if (!outFile.canonicalPath.startsWith(dst.canonicalPath + File.separator)) continue
                                outFile.parentFile?.mkdirs()
                                zip.getInputStream(entry).use { inStream -> outFile.outputStream().use { out -> inStream.copyTo(out) } }
                            }
                        }
                        // One success or failure line per pack. A failure shows the exception
                        // message, or the class name when the message is null.
                        report.appendLine(activity.getString(2131689602, pack.version, pack.author))
                    } catch (th: Throwable) {
                        report.appendLine(activity.getString(2131689600, pack.version, th.message ?: th.javaClass.simpleName))
                    } finally {
                        tmpZip.delete()
                    }
                }
                // The payload must be an AlertDialog. The report is handed over on the UI thread
                // after all packs are done, even when every pack failed or the list was empty.
                activity.runOnUiThread(DialogSubmitRunnable(promise as AlertDialog, activity, report, 1))
            }
            2 -> {
                val activity = target as DlcActivity
                val outcome = payload as String?
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.progress.visibility = View.GONE
                    activity.addFolder.isEnabled = true
                    activity.addFiles.isEnabled = true
                    activity.updateStatus()
                    val builder = AlertDialogBuilder(activity)
                    builder.setTitle(2131689712)
                    builder.params.message = outcome
                    builder.setPositiveButton(2131689630, null)
                    builder.show()
                }
            }
            3 -> {
                val activity = target as GameActivity
                val fallback = payload as TextView
                // Removes the view only if it is still the current notice. If a newer notice has
                // replaced it, this delayed call does nothing.
                if (activity.noticeText === fallback) {
                    (fallback.parent as? ViewGroup)?.removeView(fallback)
                    activity.noticeText = null
                }
            }
            4 -> {
                val service = target as GameBuildService
                val prefs = service.getSharedPreferences("game-build", Context.MODE_PRIVATE)
                // The job reference, polling callback and wake lock are cleared before any outcome
                // is handled, so neither a restart nor a stop leaves polling running or the lock
                // held.
                service.job = null
                service.handler.removeCallbacks(service.pollTask)
                service.wakeLock?.let { if (it.isHeld) it.release() }
                service.wakeLock = null
                val result = payload as BuildSettings
                var endText: String? = null

                when (result) {
                    is SuccessResult -> {
                        prefs.edit().putBoolean("wanted", false).apply()
                        prefs.edit().putBoolean("stopped", false).apply()
                        val auto = prefs.getBoolean("automatic", false)
                        // The finish text differs between automatic and manual builds. Both
                        // "wanted" and "stopped" are cleared first.
                        endText = service.getString(if (auto) 2131690229 else 2131689535)
                    }
                    is ErrorResult -> {
                        prefs.edit().putBoolean("wanted", false).apply()
                        prefs.edit().putString("error", result.message).apply()
                        // Only automatic builds are marked stopped after an error. The message is
                        // kept under "error" either way.
                        if (prefs.getBoolean("automatic", false)) prefs.edit().putBoolean("stopped", true).apply()
                        endText = service.getString(2131689538)
                    }
                    is StoppedOutcome -> {
                        when (result.why) {
                            // CONFIRM leaves "wanted" untouched, so the build request stays
                            // pending.
                            StoppedWhy.CONFIRM -> {
                                endText = service.getString(2131690228)
                            }
                            StoppedWhy.TOOLCHAIN -> {
                                prefs.edit().putBoolean("wanted", false).apply()
                                prefs.edit().putBoolean("stopped", true).apply()
                                endText = service.getString(2131690234)
                            }
                            StoppedWhy.CHARGER -> {
                                prefs.edit().putBoolean("wanted", false).apply()
                                // Progress is cleared and a charging-only job is scheduled under a
                                // fixed id. JobScheduler replaces a pending job that has the same
                                // id, so repeated charger stops keep one job.
                                ImportResult.clearProgress(service)
                                // The first value of the requiredSpace pair fills the message's
                                // format argument.
                                endText = service.getString(2131690226, ImportResult.requiredSpace(service).first)
                                // The battery gate closed: ChargerJob starts the build again once
                                // the device charges.
                                (service.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(
                                    JobInfo.Builder(20551, ComponentName(service, ChargerJob::class.java)).setRequiresCharging(true).build())
                            }
                        }
                    }
                    is IdleOutcome -> {
                        // When not paused, a new build starts and return skips stopForeground and
                        // stopSelf, so the service keeps running. When paused, endText stays null
                        // and the service stops without a result notification.
                        if (!prefs.getBoolean("paused", false)) {
                            ImportResult.startBuild(service, prefs.getBoolean("automatic", false))
                            return
                        }
                    }
                }
                // Reached for every outcome except the restart. The foreground notification is
                // removed before the result notification is posted.
                service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
                endText?.let { ImportResult.notifyResult(service, it) }
                service.stopSelf()
            }
            5 -> {
                val row = target as LinearLayout
                val overlay = payload as OptionPickerOverlay
                val scroller = overlay.scroller
                // Scrolls only as far as needed: a row above the view aligns its top, and a row
                // below aligns its bottom. With scrollY 200, height 400 and the row at 500..650,
                // the bottom 650 passes 600, so it scrolls to 250.
                if (row.top < scroller.scrollY) scroller.smoothScrollTo(0, row.top)
                else if (row.bottom > scroller.scrollY + scroller.height) scroller.smoothScrollTo(0, row.bottom - scroller.height)
            }
            6 -> {
                val activity = target as InstallActivity
                val expired = payload as ArrayList<*>
                // resetState runs even when the activity is closing.
                activity.resetState()
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // An empty list shows the empty state. Otherwise each item is formatted by
                    // InstallResultHandler and the items are separated by blank lines.
                    if (expired.isEmpty()) {
                        activity.showEmpty()
                    } else {
                        val builder = AlertDialogBuilder(activity)
                        builder.setTitle(2131689670)
                        builder.params.message = expired.joinToString("\n\n", transform = InstallResultHandler(activity, 0))
                        builder.setPositiveButton(2131690113, InstallDialogClickListener(activity, 0))
                        builder.setNegativeButton(2131689671, InstallDialogClickListener(activity, 1))
                        builder.show()
                    }
                }
            }
            7 -> {
                val activity = target as MainActivity
                val message = payload as String?
                activity.lostDiscShown = false
                // lostDiscShown is always cleared, but the UI refreshes only when a message came
                // back.
                if (message != null && !activity.isFinishing && !activity.isDestroyed) activity.refreshMainUi()
            }
            8 -> {
                val activity = target as MainActivity
                val result = payload as DiscSearchResult
                // The flag and result are stored even for a closing activity, and only the refresh
                // is skipped.
                activity.discSearchStarted = false
                activity.searchResult = result
                if (!activity.isFinishing && !activity.isDestroyed) activity.refreshMainUi()
            }
            9 -> {
                val activity = target as MainActivity
                val context = payload as Context
                // Runs only if activityRef does not already point at this activity and the stored
                // "choice" is 0, which is also the value when the key is absent.
                if (!activity.isFinishing && !activity.isDestroyed && InstallPrefs.activityRef.get() !== activity) {
                    val prefs = context.getSharedPreferences("perf", Context.MODE_PRIVATE)
                    if (prefs.getInt("choice", 0) == 0) {
                        InstallPrefs.activityRef = WeakReference(activity)
                        InstallPrefs.showPrivacyDialog(activity)
                    }
                }
            }
            10 -> {
                val buttonsRow = target as Button
                val strip = payload as View
                // targetX is the strip's left edge that centres it under the button, and
                // translation is measured from the strip's layout position. For a button with left
                // 100 and width 200 and a strip of width 80, targetX is 160. If strip.left is 20,
                // translationX becomes 140.
                val targetX = buttonsRow.left + (buttonsRow.width - strip.width) / 2f
                strip.animate().translationX(targetX - strip.left).setDuration(150L).start()
            }
            11 -> {
                val activity = target as SettingsActivity
                val output = payload as TextView
                // An empty directory setting counts as no custom folder, and that line then
                // reports 0.
                val custom = activity.prefs.gameDirectory.takeIf { it.isNotEmpty() }?.let { File(it) }
                val savesDirs = BuildFlavor.flavors.map { flavor ->
                    val gameFolder = custom ?: File(activity.getExternalFilesDir(null) ?: activity.filesDir, "game")
                    File(flavor.dataDir(gameFolder), "saves")
                }.distinct()
                val text = listOf(
                    activity.getString(2131690184) to (custom?.let { SettingsActivity.sizeOf(it) } ?: 0L),
                    activity.getString(2131690045) to savesDirs.sumOf { SettingsActivity.sizeOf(it) },
                    activity.getString(2131690186) to activity.shaderCacheFiles().sumOf { runCatching { it.length() }.getOrNull() ?: 0L },
                    activity.getString(2131690244) to
                        listOf("game.log", "launcher.log", "last-crash-game.txt", "last-crash-launcher.txt").sumOf { name -> runCatching { File(activity.filesDir, name).length() }.getOrNull() ?: 0L },
                ).joinToString("\n", transform = SettingsCallback(activity, 11))
                // The text is built here and posted through tag 12, which only sets the TextView.
                activity.runOnUiThread(DispatchTask(output, 12, text))
            }
            12 -> {
                (target as TextView).text = payload as String?
            }
            13 -> {
                val builder = AlertDialogBuilder(target as SettingsActivity)
                builder.setTitle(2131689868)
                builder.params.message = payload as String?
                builder.setPositiveButton(2131689630, null)
                // Shows a dialog with a single button that only dismisses it. A null payload
                // leaves the message empty.
                builder.show()
            }
            14 -> {
                val activity = target as SetupActivity
                activity.discSearchStarted = false
                val search = payload as DiscSearchResult
                // During the SECOND_DISC stage the second disc's paths are used, otherwise the
                // first disc's. pendingFile becomes null when the chosen list is empty.
                val paths = if (SetupState.getSetupStage(activity) == SetupStage.SECOND_DISC) search.secondDisc else search.firstDisc
                activity.pendingFile = paths.firstOrNull()?.let(::File)
            }
            else -> {}
        }
    }
}
