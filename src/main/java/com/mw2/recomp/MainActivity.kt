/*
 * Runs the launcher's main menu: it wires the menu buttons, chooses between the guided setup flow
 * and the older install path, shows install and driver status, and starts a game flavor. onCreate
 * binds the views and listeners, loads the native bridge into nativeReady and starts background
 * threads. onResume restarts polling and checks, then calls refreshMainUi, which recomputes button
 * visibility, layout weights and status text and may launch directly once. Most game actions need
 * nativeReady. The main-looper handler is shared by the refresh task, delayed runnables and the
 * display listener, so onPause and onDestroy remove its callbacks.
 */
package com.mw2.recomp

import android.app.ActivityManager
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.Display
import android.view.InputDevice
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import R.ActivityRunnable
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import R.BackgroundTask
import R.BackgroundTask3
import R.BuildJob
import R.BuildSettings
import R.ConfigFlags
import R.UpdateJob as ContextJob
import R.CrashReport
import R.CrashTrail
import R.DialogButtonListener
import R.DialogClickHandler
import R.DialogConfirmListener
import R.DispatchTask
import launcher.DisplayChangeListener
import R.DlcManager
import R.DownloadReceiver
import R.DriverInstaller
import R.DriverStatus
import R.SettingsStore as GameSettings
import R.GameLibraries
import R.KitBuilder
import R.MainMenuClickListener
import R.InstallPrefs as PerfTelemetry
import R.PrefToggleListener
import R.PrefsLoader
import R.RunRequestTask
import R.SetupStage
import R.SetupState
import R.StatusProbe
import picker.PickResultHandler
import R.DiscSearchResult as FileSearchResult
import tasks.RefreshRunnable as PostedTask
import java.io.File
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Main menu screen; its state lives in fields because listeners, background threads and dialogs
 * built from other classes call back into it.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Default launch target; it also decides which sibling package and which install checks apply.
     * ConfigFlags.flavors must not be empty, because first() throws on an empty list.
     */
    val primaryFlavor = ConfigFlags.flavors.first()

    /**
     * Null when only one flavor is configured; refreshMainUi then points the second button at the
     * sibling app instead of at an install of another flavor.
     */
    val secondaryFlavor = ConfigFlags.flavors.getOrNull(1)

    /**
     * Bound to the main looper, so anything posted here may touch views; display callbacks are
     * also delivered on it.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())

    /**
     * Registered in onCreate and unregistered in onDestroy; it must not stay registered past the
     * activity.
     */
    val displayListener = DisplayChangeListener(this, 1)

    /**
     * Disc image path chosen by refreshMainUi's legacy branch; onFlavorSelected passes it to
     * InstallActivity and sets auto_start only when it is non-null.
     */
    var initialPath: String? = null

    /**
     * Read by findInstallableImage; its entries count only when no known local image is large
     * enough.
     */
    var searchResult: FileSearchResult? = null

    /**
     * Keeps the disc-search thread to one start per activity instance, across repeated onResume
     * calls.
     */
    var discSearchStarted = false

    @Volatile var updateCheckedAt = 0L

    /**
     * When true, onResume overwrites the detail text with currentStatusText; showDetail clears it
     * so an explicit message survives the next resume.
     */
    var detailShown = false

    /**
     * The one menu button that currently carries the selected background; selectButton restores
     * the old one before switching.
     */
    var selectedButton: Button? = null

    /**
     * Saved in the instance state so that recreating the activity does not open the setup screen a
     * second time.
     */
    var setupOpened = false

    /**
     * Result of NativeBridge.launcher in onCreate; while false, launchFlavor returns at once and
     * refreshMainUi shows only the load error.
     */
    @JvmField var nativeReady = false

    /**
     * Consumed once by onResume; it is cleared before the install attempt, so a missing install
     * permission drops it rather than retrying.
     */
    @JvmField var pendingUpdateUrl: String? = null

    /**
     * An empty string means there is nothing to show; showPendingNotice displays a non-empty value
     * at most once per instance.
     */
    var pendingNotice = ""

    var infoDialog: AlertDialog? = null

    var infoShown = false

    /**
     * Restores the previous button to a transparent background with light text, then gives the new
     * one the selected drawable with dark text, so only one button looks selected at a time.
     */
    fun selectButton(b: Button) {
        selectedButton?.setBackgroundColor(Color.TRANSPARENT)
        selectedButton?.setTextColor(0xFFE8EAED.toInt())
        selectedButton = b
        b.setBackgroundResource(R.drawable.menu_item_selected)
        b.setTextColor(0xFF101828.toInt())
    }

    /**
     * Also saved in the instance state; once true, refreshMainUi never launches directly again for
     * this instance.
     */
    var autoLaunched = false

    /**
     * Once true, startDriverAuto returns at once until something sets it back to false.
     */
    @JvmField var driverChecking = false

    lateinit var status: TextView
    lateinit var footer: TextView
    lateinit var play: Button
    lateinit var groupPlay: ViewGroup
    lateinit var groupExtras: ViewGroup
    lateinit var secondButton: Button
    lateinit var botsButton: Button
    lateinit var zombiesButton: Button
    lateinit var dlcButton: Button
    lateinit var packLevelsButton: Button
    lateinit var repairButton: Button
    lateinit var modsButton: Button
    lateinit var tu6Button: Button
    lateinit var updatesButton: Button
    lateinit var quitButton: Button
    lateinit var detailTitle: TextView
    lateinit var detailText: TextView
    lateinit var versionTag: TextView
    lateinit var directLaunchSwitch: SwitchCompat
    lateinit var displayNotice: TextView
    lateinit var prefs: GameSettings
    /**
     * Filled from the disc label in onCreate and lowercased in currentStatusText; stays empty if
     * the package info lookup throws.
     */
    var buildLabel = ""

    companion object {
        const val DEFAULT_MODE = 0

        // Counts the direct Button children of a group that are currently visible.
        fun countVisibleButtons(group: ViewGroup): Int = (0 until group.childCount).count { index ->
            val child = group.getChildAt(index)
            child is Button && child.visibility == View.VISIBLE
        }

        /**
         * The view must use LinearLayout.LayoutParams, or the cast throws. Assigning layoutParams
         * requests a new layout, so an unchanged weight returns early to avoid extra passes on
         * every refresh.
         */
        fun setWeight(view: View, weight: Float) {
            val params = view.layoutParams as LinearLayout.LayoutParams
            if (params.weight == weight) return
            params.weight = weight
            view.layoutParams = params
        }
    }

    /**
     * Clears detailShown so onResume does not replace this text with the generic status.
     */
    fun showDetail(title: String, text: String) {
        detailTitle.text = title
        detailText.text = text
        detailShown = false
    }

    /**
     * Checks run in order: native bridge, library availability for the flavor, then the gamepad
     * warning; the first failing check ends the call without starting anything.
     */
    fun launchFlavor(flavor: ConfigFlags, mode: String = "", extraArgs: String = "") {
        if (!nativeReady) return
        if (!GameLibraries.isAvailable(this, flavor) || !GameLibraries.isLibraryReady(this, flavor.expectedPath())) {
            val title = getString(R.string.library_required_title)
            val body = getString(R.string.library_required_body)
            showDetail(title, body)
            return
        }
        // With two or more physical gamepads/joysticks attached, warn once before launching.
        if (extraArgs.isEmpty()) {
            // The warning runs only for plain launches, since extraArgs is empty, and only until
            // seenPadWarning is true; that flag is read here but not written.
            val settings = prefs.getPrefs()
            if (!settings.getBoolean("seenPadWarning", false)) {
                // Counts physical devices whose source bits fully contain the gamepad or joystick
                // class; masking and comparing to the whole constant keeps devices that share only
                // some bits from matching. Virtual devices are ignored.
                val pads = InputDevice.getDeviceIds().count { id ->
                    val device = InputDevice.getDevice(id)
                    device != null && !device.isVirtual &&
                        ((device.sources and InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
                            (device.sources and InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
                }
                if (pads >= 2) {
                    val builder = AlertDialogBuilder(this)
                    builder.setTitle(R.string.split_screen_need_two_title)
                    builder.setMessage(R.string.split_screen_need_two_body)
                    // Both buttons hand the flavor and mode to DialogConfirmListener, which gets 0
                    // for OK and 1 for the own-host choice; Cancel only closes the dialog.
                    builder.setPositiveButton(R.string.action_ok, DialogConfirmListener(this, flavor, mode, 0))
                    builder.setNegativeButton(R.string.action_cancel, null)
                    builder.setNeutralButton(R.string.play_star_own_host, DialogConfirmListener(this, flavor, mode, 1))
                    builder.show()
                    return
                }
            }
        }
        // Normal path: every check passed, so the request goes to RunRequestTask together with the
        // player name.
        RunRequestTask.launchWithPlayerName(this, flavor, mode, extraArgs)
    }

    /**
     * A second call while a check is running returns at once. The work runs on a daemon thread so
     * it never keeps the process alive.
     */
    fun startDriverAuto(force: Boolean = false, silentWhenCurrent: Boolean = false) {
        if (driverChecking) return
        driverChecking = true
        thread(isDaemon = true, name = "driver-auto", block = PrefsLoader(this, force, silentWhenCurrent))
    }

    /**
     * Chooses the play button's two lines and the status text for the unfinished setup stages; the
     * branches are priority-ordered, so an active wanted build wins over pending libraries, which
     * wins over a missing disc.
     */
    fun updateMainState(stage: SetupStage) {
        val repairPrefs = getSharedPreferences("game-build", Context.MODE_PRIVATE)
        val progress = KitBuilder.progress
        val pendingBuild = KitBuilder.hasPendingLibraries(this)
        val importedDisc = SetupState.findDiscPath(this)
        // Used only by the last play-text branch, which shows the stage index and abiLevel.
        val text = getString(R.string.setup_status, SetupState.getStageIndex(stage), SetupState.abiLevel)
        // Enabled in every stage; the text tells the user what the next press will do.
        play.isEnabled = true
        if (repairPrefs.getBoolean("wanted", false) && progress.active) {
            setPlayText(
                getString(if (pendingBuild) R.string.play_continue_build else R.string.play_repair_build, SetupState.getProgressPercent(progress)),
                getString(R.string.play_keep_charging),
            )
        } else if (pendingBuild) {
            setPlayText(
                getString(R.string.play_finish),
                getString(R.string.play_finish_detail),
            )
        } else if (stage == SetupStage.DISC && importedDisc == null) {
            setPlayText(
                getString(R.string.play_need_disc),
                getString(R.string.play_need_disc_detail),
            )
        } else {
            setPlayText(getString(R.string.play_continue), text)
        }
        // A freshly picked disc outranks everything; for example, with a pending disc and an
        // active build the status still reads disc picked, not build progress.
        status.text = if (BuildSettings.pendingDisc != null) {
            getString(R.string.status_disc_picked)
        } else if (repairPrefs.getBoolean("wanted", false) && progress.active) {
            SetupState.getProgressText(this, progress)
        } else if (importedDisc != null) {
            // Only the last path segment of the display name is shown.
            getString(R.string.status_disc_found, BuildSettings.displayName(this, importedDisc).substringAfterLast('/'))
        } else if (pendingBuild && BuildSettings.isDiscImportRequired(this) && !BuildSettings.hasDiscFiles(this)) {
            // Uses the first element of discInfo as the needed size in the message.
            val needMb = BuildSettings.discInfo(this).first
            getString(R.string.status_runtime_ready_disc_needed, needMb)
        } else if (pendingBuild) {
            getString(R.string.status_runtime_ready)
        } else if (stage == SetupStage.DISC) {
            getString(R.string.main_status_demo_ready)
        } else if (stage == SetupStage.SECOND_DISC) {
            getString(R.string.status_dlc_disc_needed)
        } else if (stage == SetupStage.UPDATE) {
            getString(R.string.status_update_disc_needed)
        } else {
            getString(R.string.status_demo_only)
        }
    }

    /**
     * Activity.display exists from API 30; older releases fall back to the window manager's
     * default display.
     */
    fun currentDisplay(): Display? = if (Build.VERSION.SDK_INT >= 30) display else windowManager.defaultDisplay

    // Shows a notice when the display runs below the frame limit although a fast enough mode exists.
    fun updateDisplayNotice() {
        // Example: a limit of 60 gives a threshold of 58.2; a display at 50 Hz that also offers a
        // 60 Hz mode produces a notice with 50 and 60, while a display at 59.94 or one with no
        // fast mode shows nothing.
        val limit = prefs.getEffectiveFpsLimit()
        val current = currentDisplay()
        var judder: Float? = null
        if (current != null) {
            val refresh = current.mode.refreshRate
            val wanted = limit * 0.97f
            if (!(refresh >= wanted) && current.supportedModes.any { it.refreshRate >= wanted }) {
                judder = refresh
            }
        }
        if (judder == null) {
            displayNotice.visibility = View.GONE
            return
        }
        var notice = getString(R.string.fps_mismatch_notice, Math.round(judder), limit)
        // One manufacturer, matched ignoring case, gets an extra hint appended.
        if (Build.MANUFACTURER.equals("AYN", true)) {
            notice = notice + " " + getString(R.string.fps_mismatch_ayn)
        }
        displayNotice.text = notice
        displayNotice.visibility = View.VISIBLE
    }

    // Collects renderer info, the game log, the last crash and the exit reason into one report dialog.
    fun showReport() {
        // Native calls are skipped when the bridge is not loaded, and any exception becomes an
        // empty string, so the report still opens.
        val renderer = if (nativeReady) runCatching { NativeBridge.nativeRendererInfo() }.getOrDefault("") else ""
        val native = if (nativeReady) runCatching { NativeBridge.nativeLogTail() }.getOrDefault("") else ""
        // Takes the tail of game.log with a 1 MiB limit and uses launcher.log only when that text
        // is blank.
        val lastCrash = BuildSettings.readTail(File(filesDir, "game.log"), 1024 * 1024).ifBlank {
            BuildSettings.readTail(File(filesDir, "launcher.log"), 1024 * 1024)
        }
        // The game crash file wins over the launcher one; missing or zero-length files are
        // skipped, and readTail gets a limit of 8000.
        val crashFile = listOf("last-crash-game.txt", "last-crash-launcher.txt").firstNotNullOfOrNull { name ->
            File(filesDir, name).takeIf { it.exists() && it.length() > 0 }?.let { BuildSettings.readTail(it, 8000) }
        }
        // With no crash file, the last crash text recorded by CrashTrail is used; it may be empty.
        val lastJava = crashFile ?: CrashTrail.readTextFile(this, CrashTrail.lastCrashFileName())

        // Renderer info alone does not count as something to report.
        val text = if (lastCrash.isBlank() && lastJava.isBlank() && native.isBlank()) {
            getString(R.string.report_no_crash)
        } else {
            // Only the most recent run in the log is of interest.
            val marker = "===== new run"
            // Example: "a ===== new run b ===== new run c" keeps only " c"; a log with no marker
            // is used whole.
            val lastMarker = lastCrash.lastIndexOf(marker)
            val fromPrevious = if (lastMarker != -1) {
                lastCrash.substring(lastMarker + marker.length)
            } else {
                lastCrash
            }
            val lines = fromPrevious.lines().filter { it.isNotBlank() }
            // The last line containing any crash marker splits the lines: from it to the end is
            // fromCrash, everything before it is head. With no marker, head is every line and
            // fromCrash is empty.
            val markerIndex = lines.indexOfLast { line -> CrashReport.crashMarkers.any { line.contains(it) } }
            val fromCrash: List<String> = if (markerIndex >= 0) lines.subList(markerIndex, lines.size) else emptyList()
            val head = if (markerIndex >= 0) lines.subList(0, markerIndex) else lines
            // severityOf yields 'E' for errors and 'w' for warnings; lines it returns null for are
            // skipped by the grouping loop.
            val errors = head.count { CrashReport.severityOf(it) == 'E' }
            val warnings = head.count { CrashReport.severityOf(it) == 'w' }
            // Group repeated warnings and errors so they report as "kind x N".
            val counts = LinkedHashMap<String, Int>()
            val samples = LinkedHashMap<String, String>()
            for (line in head) {
                val severity = CrashReport.severityOf(line) ?: continue
                if (severity != 'w' && severity != 'E') continue
                // Two lines that differ only in hex addresses share a key, so they group as one
                // kind.
                val key = CrashReport.hexAddressPattern.replace(line, "0x\u2026") // ignore per-run addresses when grouping
                // The first line seen for a key is kept, truncated, as the sample printed for that
                // kind.
                if (key !in counts) samples[key] = CrashReport.truncate(line)
                counts[key] = (counts[key] ?: 0) + 1
            }
            // LinkedHashMap keeps first-seen order, so the last 20 keys are the kinds that first
            // appeared latest; with 25 kinds, 5 are reported as hidden.
            val topKinds = counts.keys.toList().takeLast(20)
            val hiddenKinds = counts.size - topKinds.size
            // Up to 48 lines before the crash; when there are none, the native log tail is used
            // instead.
            var logLines = head.takeLast(48)
            if (logLines.isEmpty()) {
                logLines = native.lines().filter { it.isNotBlank() }.takeLast(48)
            }
            // Consecutive lines that differ only in addresses collapse into one line with a repeat count.
            val deduped = ArrayList<Pair<String, Int>>()
            for (line in logLines) {
                val prev = deduped.lastOrNull()
                // The stored line is already truncated, so the new line is truncated before both
                // are address-masked; three lines that differ only in an address become one entry
                // with a count of 3.
                if (prev != null && CrashReport.hexAddressPattern.replace(prev.first, "0x\u2026") == CrashReport.hexAddressPattern.replace(CrashReport.truncate(line), "0x\u2026")) {
                    deduped[deduped.size - 1] = prev.first to (prev.second + 1)
                } else {
                    deduped.add(CrashReport.truncate(line) to 1)
                }
            }

            buildString {
                // The header is the app name followed by a fixed build tag.
                append(getString(R.string.app_name)).append(" \u00b7 build 96cfee3\n")
                // Renderer info comes as '|'-separated fields and is shown joined with middle
                // dots.
                if (renderer.isNotBlank()) append(renderer.split('|').joinToString(" \u00b7 ")).append('\n')
                // Exit reason Android recorded for the separate game process.
                val processExit = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    runCatching {
                        getSystemService(ActivityManager::class.java).getHistoricalProcessExitReasons(packageName, 0, 0)
                            .firstOrNull { it.processName.endsWith(":game") }?.let { ConfigFlags.describeExit(it) }.orEmpty()
                    }.getOrDefault("")
                } else ""
                if (processExit.isNotBlank()) append(CrashReport.truncate(processExit)).append('\n')

                // Recorded crash text is preferred; otherwise the log lines from the crash marker
                // on are used, at most 14 of them.
                val crashLines = lastJava.lines().filter { it.isNotBlank() }.ifEmpty { fromCrash }
                if (crashLines.isNotEmpty()) {
                    append('\n').append(getString(R.string.report_last_events)).append('\n')
                    for (line in crashLines.take(14)) append(CrashReport.truncate(line)).append('\n')
                }

                append('\n')
                if (errors == 0 && warnings == 0) {
                    append(getString(R.string.report_no_errors)).append('\n')
                } else {
                    append(getString(R.string.report_problems, errors, warnings)).append('\n')
                }
                // Each kind prints its sample line, followed by " ×N" when it occurred more than
                // once.
                for (key in topKinds) {
                    append(samples[key])
                    val repeats = counts[key] ?: 1
                    if (repeats > 1) append("  \u00d7").append(repeats)
                    append('\n')
                }

                if (hiddenKinds > 0) append(getString(R.string.report_more_kinds, hiddenKinds)).append('\n')

                // Only the last 12 collapsed lines are printed.
                val shownLines = deduped.takeLast(12)
                if (shownLines.isNotEmpty()) {
                    append('\n').append(getString(R.string.report_native_log)).append('\n')
                    for ((line, repeats) in shownLines) {
                        append(line)
                        if (repeats > 1) append("  \u00d7").append(repeats)
                        append('\n')
                    }
                }
                append('\n').append(getString(R.string.report_full_log_hint))
            }
        }
        // 11 sp keeps long log lines readable without too much wrapping.
        showTextDialog(text, 11f)
    }

    // A scrollable, selectable text dialog with Close, Logs folder and Share buttons.
    fun showTextDialog(content: String, textSizeSp: Float) {
        // Selectable text lets the user copy parts of the report; padding is in pixels.
        val view = TextView(this).apply {
            setPadding(32, 24, 32, 24)
            textSize = textSizeSp
            setTextIsSelectable(true)
            text = content
        }
        val scroll = ScrollView(this)
        scroll.addView(view)
        // Close has no listener and only dismisses; the logs and share buttons go to
        // DialogButtonListener with indexes 3 and 4.
        AlertDialogBuilder(this)
            .setTitle(R.string.report_title)
            .setView(scroll)
            .setPositiveButton(R.string.action_close, null)
            .setNegativeButton(R.string.report_open_logs, DialogButtonListener(this, 3))
            .setNeutralButton(R.string.check_share, DialogButtonListener(this, 4))
            .show()
    }

    /**
     * Queues the download with the platform download manager, notifying on completion, into the
     * public Downloads folder under a name chosen by isMw3Build. downloadId is kept so
     * downloadReceiver can match the completion broadcast.
     */
    fun installUpdate(url: String) {
        try {
            val manager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            val request = DownloadManager.Request(Uri.parse(url))
                .setTitle(getString(R.string.app_name))
                .setDescription(getString(R.string.update_downloading))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            downloadId = manager.enqueue(
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, if (ConfigFlags.isMw3Build) "mw3-update.apk" else "mw2-update.apk")
                    .setAllowedOverMetered(true),
            )
            Toast.makeText(this, R.string.update_download_started, Toast.LENGTH_SHORT).show()
        } catch (e: Throwable) {
            // Download manager unavailable: fall back to the browser.
            try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/example-dev/bo3-recomp/releases"))) } catch (e1: Throwable) {}
        }
    }

    /**
     * Order matters: saved flags are restored first, the layout must be set before any
     * findViewById, and prefs must exist before the bundled driver install and before
     * refreshMainUi runs in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        autoLaunched = savedInstanceState?.getBoolean("hasAutoLaunched") ?: false
        setupOpened = savedInstanceState?.getBoolean("setupOpened") ?: false
        setContentView(R.layout.activity_main)
        prefs = GameSettings(this)
        DriverInstaller(this).installBundledQuietly(prefs)
        status = findViewById(R.id.status_text)
        footer = findViewById(R.id.footer_text)
        play = findViewById(R.id.play_button)
        groupPlay = findViewById(R.id.group_play)
        groupExtras = findViewById(R.id.group_extras)
        secondButton = findViewById(R.id.second_flavor_button)
        botsButton = findViewById(R.id.bots_button)
        zombiesButton = findViewById(R.id.zombies_button)
        dlcButton = findViewById(R.id.dlc_button)
        packLevelsButton = findViewById(R.id.pack_levels_button)
        repairButton = findViewById(R.id.repair_button)
        modsButton = findViewById(R.id.mods_button)
        tu6Button = findViewById(R.id.tu6_button)
        updatesButton = findViewById(R.id.updates_button)
        quitButton = findViewById(R.id.quit_button)
        detailTitle = findViewById(R.id.detail_title)
        detailText = findViewById(R.id.detail_text)
        versionTag = findViewById(R.id.version_tag)
        directLaunchSwitch = findViewById(R.id.direct_launch_switch)
        displayNotice = findViewById(R.id.display_notice)
        // Display changes are delivered through the main handler.
        getSystemService(DisplayManager::class.java).registerDisplayListener(displayListener, handler)
        try {
            val info = packageManager.getPackageInfo(packageName, 0)
            // longVersionCode exists from API 28; toInt keeps only its low 32 bits.
            val code = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode.toInt() else @Suppress("DEPRECATION") info.versionCode
            val tag = "tu0".uppercase(Locale.ROOT)
            // The first matching case wins, so a build with isTitleUpdate5 is labelled that way
            // even if other flags are also set; the TU6 label needs all earlier flags to be false.
            val discLabel = when {
                ConfigFlags.isTitleUpdate5 -> "TITLE UPDATE 5"
                ConfigFlags.isMw3Build || ConfigFlags.isDiscVersionA || ConfigFlags.isDiscVersionB -> "DISC VERSION"
                isTu6Build() -> "TITLE UPDATE 6"
                else -> "DISC VERSION 1.0.557"
            }
            buildLabel = discLabel
            versionTag.text = "${info.versionName ?: ""} \u00b7 vcode $code \u00b7 $tag \u00b7 $discLabel"
        } catch (e: Throwable) {}
        if (isTu6Build()) {
            tu6Button.text = getString(R.string.dlc_special_ops_button)
        }
        // For these builds the button is hidden even if it was relabelled above.
        if (ConfigFlags.isMw3Build || ConfigFlags.isTitleUpdate) {
            tu6Button.visibility = View.GONE
        }
        // Direct launch is on unless the user turned it off.
        directLaunchSwitch.isChecked = prefs.getPrefs().getBoolean("autoLaunch", true)
        directLaunchSwitch.setOnCheckedChangeListener(PrefToggleListener(this, 0))
        // Each listener gets this activity and an index that selects which action it runs.
        play.setOnClickListener(MainMenuClickListener(this, 1))
        secondButton.setOnClickListener(MainMenuClickListener(this, 2))
        zombiesButton.setOnClickListener(MainMenuClickListener(this, 3))
        dlcButton.setOnClickListener(MainMenuClickListener(this, 4))
        packLevelsButton.setOnClickListener(MainMenuClickListener(this, 5))
        botsButton.setOnClickListener(MainMenuClickListener(this, 6))
        repairButton.setOnClickListener(MainMenuClickListener(this, 7))
        findViewById<Button>(R.id.drivers_button).setOnClickListener(MainMenuClickListener(this, 8))
        findViewById<Button>(R.id.report_button).setOnClickListener(MainMenuClickListener(this, 9))
        findViewById<Button>(R.id.settings_button).setOnClickListener(MainMenuClickListener(this, 11))
        findViewById<Button>(R.id.title_updates_button).setOnClickListener(MainMenuClickListener(this, 13))
        findViewById<Button>(R.id.crash_check_button).setOnClickListener(MainMenuClickListener(this, 14))
        modsButton.setOnClickListener(MainMenuClickListener(this, 15))
        tu6Button.setOnClickListener(MainMenuClickListener(this, 16))
        updatesButton.setOnClickListener(MainMenuClickListener(this, 17))
        quitButton.setOnClickListener(MainMenuClickListener(this, 0))
        // Offer the previous run's crash text, if one was recorded.
        val priorCrash = CrashTrail.readTextFile(this, CrashTrail.lastCrashFileName())
        if (priorCrash.isNotEmpty()) {
            val builder = AlertDialogBuilder(this)
            builder.setTitle(R.string.crash_found_title)
            builder.setMessage(priorCrash.take(4000))
            builder.setPositiveButton(R.string.action_close, DialogButtonListener(this, 1))
            builder.setNeutralButton(R.string.check_share, DialogClickHandler(this, priorCrash, 0))
            builder.show()
        }
        // Set after the crash dialog is built; until it is set, any launch attempt returns without
        // effect.
        nativeReady = NativeBridge.launcher(this)
        CrashTrail.startSession(this)

        val downloadComplete = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // The receiver listens for download completion so a finished update can be handled; the
        // exported flag lets the system's broadcast reach it.
        ContextCompat.registerReceiver(this, downloadReceiver, downloadComplete, ContextCompat.RECEIVER_EXPORTED)

        // An empty setting means the app's own game folder, on external app storage when
        // available, else internal storage.
        val dirSetting = prefs.getGameDirectory()
        val base = if (dirSetting.isEmpty()) {
            File(getExternalFilesDir(null) ?: filesDir, "game").absolutePath
        } else dirSetting
        // Both jobs run on daemon threads so the UI thread never waits on disk or network.
        thread(isDaemon = true, name = "old-saves") { DispatchTask(4, File(base)).invoke() }
        thread(isDaemon = true, name = "update-check") { BuildJob(this, false, 2)() }
    }

    /**
     * -1 means no update download has been queued.
     */
    @JvmField var downloadId = -1L

    /**
     * Initialized at construction, before onCreate, even though it is declared after it, so
     * registration in onCreate always finds it.
     */
    internal val downloadReceiver = DownloadReceiver(1, this)

    /**
     * Removing all callbacks stops posted runnables from touching views after destruction;
     * unregistering a receiver that is not registered throws, which is ignored here.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        getSystemService(DisplayManager::class.java).unregisterDisplayListener(displayListener)
        try {
            unregisterReceiver(downloadReceiver)
        } catch (e: Throwable) {}
        super.onDestroy()
    }

    /**
     * Posted 2 s after each resume and removed on pause, so it runs only while the screen is in
     * front.
     */
    val refreshTask = PostedTask(6, this)

    override fun onPause() {
        handler.removeCallbacks(refreshTask)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // This thread is not a daemon, unlike the others started here.
        thread(name = "game-update") { ContextJob(applicationContext, 10, StatusProbe(3)).invoke() }
        // Runs only when GAME_ID is non-null. A choice of 2 skips reports, 0 runs them only after
        // a played marker file exists, and any other value always runs them; for example 0 with no
        // marker sends nothing.
        PerfTelemetry.GAME_ID?.let {
            val appContext = applicationContext
            val choice = appContext.getSharedPreferences("perf", Context.MODE_PRIVATE).getInt("choice", 0)
            if (choice != 2 && (choice != 0 || File(PerfTelemetry.getPerfDir(appContext), "played").isFile)) {
                thread(isDaemon = true, name = "perf-reports") { BackgroundTask(choice, appContext, this)() }
            }
        }
        // Removing before posting keeps at most one refresh pending, however often onResume runs.
        handler.removeCallbacks(refreshTask)
        handler.postDelayed(refreshTask, 2000)
        // An empty directory setting falls back to the app's game folder, as in onCreate.
        val art = prefs.getGameDirectory().takeIf { it.isNotEmpty() }
            ?: File(getExternalFilesDir(null) ?: filesDir, "game").absolutePath
        thread(isDaemon = true, name = "disc-art") { ContextJob(this, 15, File(art)).invoke() }
        // Search for a disc image once, unless the setup flow owns the install.
        if (!SetupState.enabled &&
            !primaryFlavor.matchesPath(prefs.getGameDirectory()) && !discSearchStarted
        ) {
            discSearchStarted = true
            // discSearchStarted is set before the thread starts, so a quick second resume cannot
            // start a second search.
            thread(isDaemon = true, name = "disc-search", block = BackgroundTask3(this, 2))
        }
        refreshMainUi()
        startDriverAuto()
        // The dirty-disc check is skipped while its earlier dialog is still showing, so a second
        // copy does not stack on top.
        if (pendingDialog?.isShowing != true) {
            thread(isDaemon = true, name = "dirty-disc", block = BackgroundTask3(this, 3))
        }
        // Shown at most once per instance, and only when the stored directory and disc image need
        // a refresh.
        if (!lostDiscShown && BuildSettings.needsDiscRefresh(prefs.getGameDirectory(), prefs.discImage)) {
            lostDiscShown = true
            thread(isDaemon = true, name = "lost-disc", block = BackgroundTask3(this, 1))
        }
        // The window mode is reapplied on each resume because the display or frame limit may have
        // changed while paused.
        BuildSettings.applyWindowMode(window, currentDisplay(), prefs.getEffectiveFpsLimit())
        handler.postDelayed(ActivityRunnable(this, 0), 1500)

        // Skipped when showDetail cleared the flag, which keeps an explicit message on screen.
        if (detailShown) detailText.text = currentStatusText()
        pendingUpdateUrl?.let {
            pendingUpdateUrl = null
            // canRequestPackageInstalls is false until the user allows installs from this app; the
            // URL is then discarded.
            if (packageManager.canRequestPackageInstalls()) installUpdate(it)
        }
    }

    /**
     * Limits the lost-disc check to one run per activity instance.
     */
    var lostDiscShown = false

    /**
     * The dirty-disc dialog; onResume tests isShowing before starting another check, and resetMenu
     * dismisses it.
     */
    @JvmField var pendingDialog: AlertDialog? = null

    /**
     * Only these two flags survive recreation; the other fields start fresh.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("hasAutoLaunched", autoLaunched)
        outState.putBoolean("setupOpened", setupOpened)
    }

    // One-line device + Vulkan summary for the footer.
    fun vulkanSummary(): String {
        // Vulkan packs the major version in the bits from 22 up and the minor in the 10 bits from
        // 12; 0x401000 reads as "Vulkan 1.1". No feature entry gives 0 and "No Vulkan".
        val version = packageManager.systemAvailableFeatures
            .firstOrNull { it.name == PackageManager.FEATURE_VULKAN_HARDWARE_VERSION }?.version ?: 0
        val vulkan = if (version > 0) {
            "Vulkan ${version shr 22}.${(version shr 12) and 0x3FF}"
        } else {
            "No Vulkan"
        }
        return "${Build.MANUFACTURER} ${Build.MODEL} ($vulkan), Android ${Build.VERSION.RELEASE}"
    }

    /**
     * TU6 builds are told apart only by the package name suffix.
     */
    fun isTu6Build() = packageName.endsWith(".tu6")

    // Set by the play button just before the flavor starts.
    var pendingLaunch = false

    @JvmField var artTimestamp = 0L

    /**
     * Holds the last driver key; null until one is recorded.
     */
    @JvmField var lastDriverKey: String? = null

    /**
     * Dismissed by resetMenu along with pendingDialog.
     */
    @JvmField var promptDialog: Dialog? = null

    @JvmField var buildWanted = false

    /**
     * True once any title update file is listed.
     */
    fun isTitleUpdateInstalled() = DlcManager.listTitleUpdateFiles(this).isNotEmpty()

    // Closes the dialogs this screen put up and moves the highlight back to the play button.
    fun resetMenu() {
        // Dismiss on null is skipped by the safe calls, so it is harmless when no dialog is open.
        pendingDialog?.dismiss()
        promptDialog?.dismiss()
        selectButton(play)
    }

    // Shows a notice held back for this screen, once.
    fun showPendingNotice() {
        // infoShown is set before showing, so later calls return even if the notice text changes.
        if (pendingNotice.isEmpty() || infoShown) return
        infoShown = true
        infoDialog = AlertDialogBuilder(this).setMessage(pendingNotice).setPositiveButton(R.string.action_ok, null).show()
    }

    // The game build that the status poll watched has ended.
    fun onBuildFinished() {
        refreshMainUi()
    }

    // The play button has two lines; the detail is a smaller second line.
    fun setPlayText(primary: String, detail: String) {
        // The span starts just after the newline; for "Play\nDetail" it covers indexes 5 to 11,
        // drawing the detail at 60 % size.
        val text = SpannableString(primary + "\n" + detail)
        text.setSpan(RelativeSizeSpan(0.60f), primary.length + 1, text.length, 0)
        play.text = text
    }

    /**
     * A flavor counts as installed only if its files match the game directory and no DLC is
     * missing. An installed flavor still goes to setup when driver checks are on and setup is not
     * ready; otherwise it launches. Uninstalled flavors go to setup when that flow is enabled,
     * else to InstallActivity.
     */
    fun onFlavorSelected(flavor: ConfigFlags) {
        val matching = flavor.matchesPath(prefs.getGameDirectory()) &&
            !ConfigFlags.needsDlc(prefs.getGameDirectory(), prefs.getInstallDiscImage())
        if (matching && DriverStatus.enabled && !SetupState.isReadyToLaunch(this)) {
            openSetup()
            return
        }
        if (matching) {
            launchFlavor(flavor)
        } else if (SetupState.enabled) {
            openSetup()
        } else {
            val intent = Intent(this, InstallActivity::class.java).apply {
                putExtra("title", flavor.name)
                initialPath?.let { putExtra("initial_path", it) }
                putExtra("auto_start", initialPath != null)
            }
            startActivity(intent)
        }
    }

    /**
     * The result is delivered to PickResultHandler, registered in setupLauncher.
     */
    fun openSetup() {
        val intent = Intent(this, SetupActivity::class.java)
        setupLauncher.launch(intent)
    }

    // Package and button label of the sibling game's app, if it is installed.
    fun secondaryGameAccess(): Pair<String, String>? {
        // Example: for "com.example.mp.tu6" with a multiplayer primary flavor, the suffix is
        // stripped, the last segment is replaced with ".sp" and ".tu6" is added back, giving
        // "com.example.sp.tu6". A base with no dot is kept whole.
        val target = if (ConfigFlags.isMw3Build) {
            "com.mw3.recomp"
        } else {
            val base = packageName.removeSuffix(".tu6")
            base.substringBeforeLast('.', base) +
                (if (primaryFlavor == ConfigFlags.MULTIPLAYER) ".sp" else ".mp") +
                (if (!isTu6Build()) "" else ".tu6")
        }
        val label = getString(
            R.string.open_other_game,
            getString(if (primaryFlavor == ConfigFlags.MULTIPLAYER) R.string.game_campaign else R.string.game_multiplayer),
        )
        return try {
            // A null launch intent means no launchable package was found, and the method returns
            // null so the button is hidden.
            if (packageManager.getLaunchIntentForPackage(target) == null) null else target to label
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Falls back to the status text already on screen when the primary flavor is not installed.
     */
    fun currentStatusText(): String {
        val dir = prefs.getGameDirectory()
        return if (primaryFlavor.matchesPath(dir)) {
            getString(R.string.main_status_disc_ready, buildLabel.lowercase(Locale.ROOT), dir)
        } else {
            status.text.toString()
        }
    }

    /**
     * Recomputes the whole menu. It may end early in two cases: no native bridge, where it shows
     * the error and disables play, or a direct launch, where the driver and footer updates below
     * are skipped.
     */
    fun refreshMainUi() {
        if (!nativeReady) {
            val loadError = NativeBridge.loadError() ?: getString(R.string.error_renderer_backend_unavailable)
            status.text = getString(R.string.main_status_game_unavailable, loadError)
            play.isEnabled = false
            footer.text = getString(
                R.string.install_footer_saves,
                vulkanSummary(),
                getString(R.string.driver_default),
                "96cfee3",
                "2026-12-01",
            )
            return
        }

        // An empty game directory falls back to the app's own game folder when it holds a build.
        var dir = prefs.getGameDirectory()
        if (dir.isEmpty()) {
            val internal = File(getExternalFilesDir(null) ?: filesDir, "game")
            if (primaryFlavor.matchesPath(internal.absolutePath)) {
                dir = internal.absolutePath
                prefs.setGameDirectory(dir)
            }
        }
        val primaryInstalled = primaryFlavor.matchesPath(dir)

        // With two configured flavors the second button installs the other one; otherwise it opens
        // the sibling app, or is hidden when none is found.
        if (secondaryFlavor != null) {
            secondButton.visibility = View.VISIBLE
            secondButton.text = getString(R.string.play_star_install_game)
        } else {
            val access = secondaryGameAccess()
            if (access == null) {
                secondButton.visibility = View.GONE
            } else {
                secondButton.visibility = View.VISIBLE
                secondButton.text = access.second
            }
        }
        updateBotsButton()
        // Drivers are refreshed on every pass so the status matches files added or removed while
        // paused.
        DriverStatus.refreshDrivers(this)
        dlcButton.visibility = if (primaryInstalled) View.VISIBLE else View.GONE
        val dlcCount = DlcManager.listPackages(this).size
        // The count is shown only when at least one DLC package is present.
        dlcButton.text = if (dlcCount == 0) getString(R.string.dlc_button) else getString(R.string.dlc_button_count, dlcCount)

        // Always hidden on this screen.
        zombiesButton.visibility = View.GONE
        packLevelsButton.visibility = if (
            primaryInstalled && ConfigFlags.CAMPAIGN.isPlayable() &&
            ConfigFlags.CAMPAIGN.matchesPath(dir) && DlcManager.listMissions(this).isNotEmpty()
        ) View.VISIBLE else View.GONE
        // Counted after all visibility changes above, because the weights depend on them.
        val playCount = countVisibleButtons(groupPlay)
        val extraCount = countVisibleButtons(groupExtras)
        val maxMainActions = 6

        // Rows not taken by buttons go to the play button (at most one) and the two spacers.
        val remainingRows = (maxMainActions - playCount - extraCount).coerceAtLeast(0)
        val tableFill = remainingRows.toFloat()
        val tableSpacer = (tableFill - 1.0f).coerceAtLeast(0f) / 2.0f
        setWeight(play, 2.4f + tableFill.coerceAtMost(1.0f))
        setWeight(groupPlay, if (playCount == 0) 0f else playCount + 0.4f)
        setWeight(findViewById(R.id.main_column_top_gap), tableSpacer)
        setWeight(groupExtras, if (extraCount == 0) 0f else extraCount + 0.4f)
        setWeight(findViewById(R.id.main_column_bottom_gap), tableSpacer)
        val launchable: Boolean
        // In the setup flow, the button groups stay invisible but keep their space until the stage
        // reaches DLC or DONE.
        if (SetupState.enabled) {
            val stage = SetupState.getSetupStage(this)
            val installed = stage == SetupStage.DLC || stage == SetupStage.DONE
            groupPlay.visibility = if (installed) View.VISIBLE else View.INVISIBLE
            groupExtras.visibility = if (installed) View.VISIBLE else View.INVISIBLE
            if (installed) {
                // Written only once, the first time the install is seen as complete.
                if (!prefs.getPrefs().getBoolean("setupFinished", false)) {
                    prefs.getPrefs().edit { putBoolean("setupFinished", true) }
                }
                play.isEnabled = true

                setPlayText("▶  " + getString(R.string.play_solo), getString(R.string.play_details_default))
                status.text = getString(R.string.game_installed_status)
                launchable = true
            } else {
                updateMainState(stage)
                // Opens setup automatically only if it was never finished and has not been opened
                // by this instance.
                if (!prefs.getPrefs().getBoolean("setupFinished", false) && !setupOpened) {
                    setupOpened = true
                    openSetup()
                }
                launchable = false
            }
        } else {
            // Without the setup flow, an earlier chosen image is reused when it still resolves,
            // and is marked pending; otherwise the search in findInstallableImage is used.
            var legacyInstall: String? = null
            if (!primaryInstalled) {
                legacyInstall = prefs.openInstallPlaces().get("chosenImage")
                if (legacyInstall.isNotEmpty()) {
                    val resolved = BuildSettings.resolveDiscPath(this, legacyInstall)
                    if (resolved != null) {
                        BuildSettings.setPendingDisc(resolved)
                    } else {
                        legacyInstall = null
                    }
                } else {
                    legacyInstall = null
                }
                if (legacyInstall == null) {
                    legacyInstall = findInstallableImage()
                }
            }
            initialPath = legacyInstall
            val pending = SetupState.findDiscPath(this)
            // Play stays disabled while a disc path is pending, so no launch starts during an
            // import.
            play.isEnabled = pending == null
            play.text = getString(if (primaryInstalled) R.string.play_solo else R.string.main_play_install_first)
            status.text = when {
                !primaryInstalled -> getString(R.string.main_status_demo_ready)
                pending != null -> getString(R.string.status_disc_found, BuildSettings.displayName(this, pending).substringAfterLast('/'))
                else -> getString(R.string.status_legacy_setup_choose)
            }
            // Direct launch needs an installed game and no pending disc.
            launchable = primaryInstalled && pending == null
        }
        directLaunchSwitch.visibility = if (launchable) View.VISIBLE else View.GONE
        // Direct launch happens at most once per activity instance.
        if (launchable && prefs.getPrefs().getBoolean("autoLaunch", true) && !autoLaunched) {
            autoLaunched = true
            val lastFlavor = BuildSettings.lastPlayed(this).first
            // The last played flavor is used only if its files still match the directory;
            // otherwise the primary flavor starts.
            launchFlavor(if (!lastFlavor.matchesPath(dir)) primaryFlavor else lastFlavor)
            return
        }
        // Marking it here means an install that finishes later in this instance does not trigger a
        // surprise launch.
        if (!launchable) {
            autoLaunched = true
        }

        // Select the saved custom driver, or clear the choice when its files are gone.
        val driverDir = prefs.getDriverDirectory()
        val driverLibrary = prefs.getPrefs().getString("driverLibrary", "") ?: ""
        // Errors from the native selection are ignored, so a bad driver does not stop the menu
        // from drawing.
        if (driverDir.isNotEmpty() && driverLibrary.isNotEmpty() && File(driverDir, driverLibrary).exists()) {
            try {
                NativeBridge.nativeSelectDriver(driverDir, driverLibrary)
            } catch (e: Throwable) {}
        } else {
            if (driverDir.isNotEmpty()) {
                // Both stored values are cleared together so a half-set pair is never kept.
                prefs.setDriverDirectory("")
                prefs.setDriverLibrary("")
            }
            try {
                NativeBridge.nativeSelectDriver("", "")
            } catch (e: Throwable) {}
        }
        val summary = vulkanSummary()
        val currentDriver = prefs.getDriverDirectory()
        val driverName = if (currentDriver.isEmpty()) getString(R.string.driver_default) else File(currentDriver).name
        footer.text = getString(R.string.install_footer_saves, summary, driverName, "96cfee3", "2026-12-01")
    }

    /**
     * Registered as a field initializer because AndroidX requires activity result registration
     * before the activity is started.
     */
    val setupLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PickResultHandler(4, this))

    // Known local disc image locations win over the background search result; local copies must be full-size images.
    fun findInstallableImage(): String? {
        // Multiplayer prefers full images, and lean images from the search result are skipped for
        // it; the campaign order tries the lean image first. A local file must exceed 500,000,000
        // bytes to count, and a local match always beats the search result.
        val multiplayer = ConfigFlags.MULTIPLAYER.isPlayable()
        val candidates: List<File> = when {
            ConfigFlags.isMw3Build -> listOf(
                File("/sdcard/Download/mw3.iso"),
                File("/sdcard/Download/Call of Duty - Modern Warfare 3.iso"),
                File("/sdcard/Download/Call of Duty - Modern Warfare 3 (USA, Europe).iso"),
                File(getExternalFilesDir(null) ?: filesDir, "mw3.iso"),
            )
            multiplayer -> listOf(
                File("/sdcard/Download/mw2.iso"),
                File("/sdcard/Download/Call of Duty - Modern Warfare 2 (USA, Europe).iso"),
                File(getExternalFilesDir(null) ?: filesDir, "mw2.iso"),
                File("/sdcard/Download/mw2_campaign_lean.iso"),
            )
            else -> listOf(
                File("/sdcard/Download/mw2_campaign_lean.iso"),
                File("/sdcard/Download/mw2.iso"),
                File("/sdcard/Download/Call of Duty - Modern Warfare 2 (USA, Europe).iso"),
                File(getExternalFilesDir(null) ?: filesDir, "mw2_campaign_lean.iso"),
                File(getExternalFilesDir(null) ?: filesDir, "mw2.iso"),
            )
        }
        val found = searchResult?.firstDisc?.map(::File)?.firstOrNull {
            !(multiplayer && it.name.contains("lean", ignoreCase = true))
        }
        val local = candidates.firstOrNull { it.exists() && it.length() > 500_000_000L }
        return (local ?: found)?.absolutePath
    }

    /**
     * Does nothing for builds without bots, leaving the button as the layout defines it. The
     * stored skill indexes bot_skills, so it must lie inside that array or the lookup throws.
     */
    fun updateBotsButton() {
        if (!ConfigFlags.hasBots) return
        botsButton.visibility = View.VISIBLE
        val count = prefs.getBotCount()
        if (count == 0) {
            botsButton.text = getString(R.string.bots_off)
        } else {
            val skills = resources.getStringArray(R.array.bot_skills)
            val skill = skills[prefs.getBotSkill()].uppercase(Locale.ROOT)
            botsButton.text = getString(R.string.bots_count, count, skill)
        }
    }
}
