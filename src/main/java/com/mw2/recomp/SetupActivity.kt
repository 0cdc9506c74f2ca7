/*
 * Drives a step-by-step setup screen: updateStatus asks SetupState for the current stage and
 * redraws one shared set of views (step label, heading, sentence, problem, progress, hash line and
 * three action buttons) to match it. The buttons are bound to numbered SetupActions or UpdateJob
 * callbacks. Disc images are imported through tryInstallFile, which checks an image, unpacks it
 * natively into a "game" folder, stores its paths in SettingsStore and may recurse into a
 * companion disc in the same folder. Disc search and driver scans run on their own threads and
 * leave their results in fields, some volatile, that updateStatus reads. Views must be bound in
 * onCreate before any redraw, and a task is posted on the main-looper handler in onResume and
 * removed in onPause.
 */
package com.mw2.recomp

import R.ActionClickListener
import R.ConfigFlags as BuildFlavor
import R.BuildSettings
import R.DiscLayoutException
import R.DiscType
import R.DiscVerifier
import R.DlcManager
import R.DriverStatus
import R.ErrorMessageException
import R.ImportResult
import R.ConfigFlags as GameLauncher
import R.KitBuilder
import R.SettingsStore
import R.SetupActions
import R.SetupCallback
import R.SetupStage
import R.SetupState
import R.UpdateJob
import R.ValueKind
import app.render.BuildState
import tasks.RefreshRunnable as PostedTask
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.contract.ActivityResultContracts
import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import java.io.File
import kotlin.concurrent.thread

class SetupActivity : AppCompatActivity() {
    lateinit var setupState: BuildState
    lateinit var prefs: SettingsStore

    lateinit var stepLabel: TextView
    lateinit var heading: TextView
    lateinit var sentence: TextView
    lateinit var problem: TextView
    lateinit var progress: ProgressBar
    lateinit var progressText: TextView
    lateinit var note: TextView
    lateinit var primaryButton: Button
    lateinit var secondaryButton: Button
    lateinit var tertiaryButton: Button
    lateinit var shareButton: Button
    lateinit var discHash: TextView

    /**
     * Main-thread handler; refreshTask is posted to it in onResume and removed from it in onPause.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    /**
     * Activity result launchers must be registered while the activity is being created, so every
     * picker is a field initializer; each passes its own SetupCallback number (0, 1, 2, 4, 5, 6)
     * to tell the results apart.
     */
    @JvmField
    val documentPicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SetupCallback(this, 0))

    @JvmField
    val folderPicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SetupCallback(this, 1))

    @JvmField
    val dirPicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SetupCallback(this, 2))

    @JvmField
    val gamePicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SetupCallback(this, 4))

    @JvmField
    val dlcPicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SetupCallback(this, 5))

    @JvmField
    val permissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), SetupCallback(this, 6))

    /**
     * Posted in onResume and removed in onPause, so it is not left pending while the activity is
     * paused.
     */
    val refreshTask = PostedTask(7, this)

    /**
     * Volatile because other threads may change it; while true the disc stages show only the
     * stopped message and no buttons.
     */
    @JvmField
    @Volatile var stopRequested = false

    /**
     * Shown as the problem text in the disc stages unless a stop was requested.
     */
    @JvmField
    var problemText: String? = null

    /**
     * When non-null, the disc stages offer to import this file instead of showing the search
     * buttons.
     */
    @JvmField
    var pendingFile: File? = null

    /**
     * Guards startDiscSearch so each activity instance starts at most one search thread.
     */
    @JvmField
    var discSearchStarted = false

    /**
     * Turns a computed DLC stage into DONE; it is saved in onSaveInstanceState and restored in
     * onCreate, so it survives recreation.
     */
    @JvmField
    var dlcAnswered = false

    /**
     * Volatile because startSetup sets it on the main thread before the update job runs on its own
     * thread; while true the UPDATE stage shows only scan progress.
     */
    @JvmField
    @Volatile var scanning = false

    /**
     * Passed to setProgress as the percentage, so 0 to 100 gives a filled bar and a negative value
     * an indeterminate one.
     */
    @JvmField
    var scanProgress = 0

    @JvmField
    @Volatile var destroyed = false

    /**
     * Optional first line above the found-drivers list in the UPDATE stage; null drops the line.
     */
    @JvmField
    var statusLine: String? = null

    /**
     * When non-null it is listed first among the UPDATE stage problems, ahead of the DlcManager
     * problems.
     */
    @JvmField
    var searchRoot: String? = null

    /**
     * Rebuilds every view from the current stage, so it can be called repeatedly; setTextIfChanged
     * skips writes whose text is unchanged.
     */
    fun updateStatus() {
        val computedStage =
            SetupState.getSetupStage(this)
        // Once the DLC question was answered, the setup counts as finished.
        val stage = when {
            computedStage == SetupStage.DLC && dlcAnswered -> SetupStage.DONE
            else -> computedStage
        }

        val err = SetupState.getCurrentErrorMessage(this)
        setTextIfChanged(
            stepLabel,
            when (stage) {
                SetupStage.DONE -> getString(R.string.step_label_done)
                else ->
                    getString(
                        R.string.step_label, SetupState.getStageIndex(stage), SetupState.abiLevel)
            })

        // Hidden by default; only the active-build and queued-build branches show the note again.
        note.visibility = View.GONE

        // Empty paths are dropped so an unset image never counts toward verification.
        val hashed =
            listOf(prefs.getDiscImage(), prefs.getInstallDiscImage()).filter { it.isNotEmpty() }

        val fingerprints = hashed.mapNotNull { DiscVerifier.hashes[it] }

        // Priority: a non-negative hashState means hashing is still running and is shown as is;
        // any DIFFERS result wins next; verified needs a result for every image. For example, with
        // two images and only one known hash, the sizes 1 and 2 differ and the line is hidden.
        val discMsg =
            when {
                DiscVerifier.hashState >= 0 -> getString(R.string.disc_hash_computing, DiscVerifier.hashState)

                fingerprints.contains(ValueKind.DIFFERS) -> getString(R.string.disc_hash_differs)

                fingerprints.isNotEmpty() && fingerprints.size == hashed.size ->
                    getString(R.string.disc_hash_verified)

                else -> null
            }

        discHash.visibility = if (discMsg == null) View.GONE else View.VISIBLE

        setTextIfChanged(discHash, discMsg)

        when (stage) {
            SetupStage.DISC,
            SetupStage.SECOND_DISC -> {
                val discPath = SetupState.findDiscPath(this)
                setTextIfChanged(
                    heading,
                    getString(
                        if (stage == SetupStage.SECOND_DISC) {
                            R.string.second_disc_heading_multi
                        } else if (BuildFlavor.allowMultiple) {
                            R.string.disc_heading_multi
                        } else {
                            R.string.disc_heading_onedisc
                        }))

                // Only the final path segment of the display name is shown, so
                // "/sdcard/Games/disc1.iso" appears as "disc1.iso".
                val msg =
                    when {
                        discPath != null ->
                            getString(
                                R.string.picked_image,
                                BuildSettings.displayName(this, discPath)
                                    .substringAfterLast('/'))

                        stage == SetupStage.SECOND_DISC -> getString(R.string.disc_search_near)

                        else ->
                            getString(
                                if (BuildFlavor.allowMultiple) R.string.disc_search_hint
                                else R.string.disc_search_hint_onedisc,
                                err)
                    }

                setTextIfChanged(sentence, msg)

                if (stopRequested) {
                    setProblem(null)
                    setProgress(getString(R.string.stopped), -1)
                    setActions(null)
                } else {
                    setProblem(problemText)
                    val file = pendingFile
                    if (file != null) {

                        // setProgress(null, …) also hides progressText, so it must be made visible
                        // again after that call to show the found-file line.
                        setProgress(null, -1)
                        progressText.visibility = View.VISIBLE

                        setTextIfChanged(progressText, getString(R.string.found, file.name))
                        setActions(
                            Pair(R.string.import_yes, UpdateJob(this, 23, file)),
                            Pair(R.string.pick_other, SetupActions(this, 2)),
                            Pair(R.string.open_guide, SetupActions(this, 3)))
                    } else {
                        setProgress(null, -1)
                        setActions(
                            Pair(R.string.search_done, SetupActions(this, 4)),
                            Pair(R.string.open_guide, SetupActions(this, 5)),
                            null)
                    }
                }
            }

            SetupStage.UPDATE -> {
                setTextIfChanged(heading, getString(R.string.drivers_heading))
                setTextIfChanged(sentence, getString(R.string.drivers_intro))

                if (scanning) {
                    setProblem(null)
                    setProgress(getString(R.string.drivers_scanning, scanProgress), scanProgress)
                    setActions(null)
                } else {
                    // The graphics-store entry comes first, followed by one entry for each active
                    // driver.
                    val found = buildList {
                        if (DriverStatus.hasDriver) {
                            add(getString(R.string.driver_store_gfx))
                        }
                        for (driver in DriverStatus.activeDrivers as List<*>) {
                            add(getString(R.string.driver_active, driver))
                        }
                    }
                    val problems =
                        listOfNotNull(searchRoot) +
                            DlcManager.listProblems(this)
                    // An empty list becomes null, which hides both the problem view and the share
                    // button.
                    setProblem(problems.ifEmpty { null }?.joinToString("\n"))
                    setProgress(null, -1)
                    // Shown again after setProgress hid it, so the status and found-drivers lines
                    // stay visible without a bar.
                    progressText.visibility = View.VISIBLE
                    setTextIfChanged(progressText,
                        listOfNotNull(
                            statusLine, getString(R.string.drivers_found, found.joinToString(", ")))
                            .joinToString("\n"))
                    setActions(Pair(R.string.set_driver_return, SetupActions(this, 11)),
                               Pair(R.string.drivers_scan_again, SetupActions(this, 12)))
                }
            }

            SetupStage.DLC -> {
                setTextIfChanged(heading, getString(R.string.dlc_discrepancy_heading))
                setTextIfChanged(
                    sentence, getString(R.string.dlc_discrepancy_hint, DlcManager.titleIdHex))
                setProblem(null)
                setProgress(null, -1)
                setActions(
                    Pair(R.string.dlc_backup_speech, SetupActions(this, 15)),
                    Pair(R.string.dlc_dont_ask, SetupActions(this, 16)))
            }

            // The branches below are tried in order: unsupported device, build active, install
            // pending, earlier failure, paused, queued, and finally ready to start.
            SetupStage.BUILD -> {
                val needsExtra = KitBuilder.hasPendingLibraries(this)
                setTextIfChanged(
                    heading,
                    getString(
                        if (needsExtra) R.string.build_ready_extra_heading
                        else R.string.build_ready_heading))
                val buildProgress = KitBuilder.progress

                // A non-empty stored "error" marks a failed earlier build.
                val failed = setupState.prefs.getString("error", "") ?: ""

                if (!KitBuilder.isSupported(this)) {
                    setTextIfChanged(sentence, getString(R.string.build_unsupported))
                    setProblem(null)
                    setProgress(null, -1)
                    setActions(Pair(R.string.abi_shop, SetupActions(this, 6)), null)
                } else if (buildProgress.active) {
                    setTextIfChanged(sentence, getString(R.string.disc_build_hint, err))
                    setProblem(null)
                    setProgress(SetupState.getProgressText(this, buildProgress), SetupState.getProgressPercent(buildProgress))
                    note.visibility = View.VISIBLE
                    setActions(null)
                } else if (BuildSettings.pendingInstall != null) {

                    setTextIfChanged(sentence, getString(R.string.import_failed_hint))
                    setProblem(null)
                    setProgress(getString(R.string.import_failed_queued), -1)
                    setActions(Pair(R.string.clear_and_retry, SetupActions(this, 7)), null)
                } else if (!buildProgress.active && failed.isNotEmpty()) {
                    setTextIfChanged(sentence, getString(R.string.disc_build_hint, err))
                    val freeBytes = StatFs(filesDir.absolutePath).availableBytes
                    // Disk space is checked first. The network, update and compatibility reasons
                    // are used only on an incompatible device, and otherwise the generic message
                    // is shown. For example, 2 GiB free on a compatible device gives
                    // build_failed_generic, while 800 MB free gives build_failed_disk whatever the
                    // device.
                    val msg =
                        when {
                            // Less than 1 GiB of free space left.
                            freeBytes < 1073741824L -> R.string.build_failed_disk

                            !isCompatibleDevice() &&
                                (getSystemService(Context.CONNECTIVITY_SERVICE)
                                    as ConnectivityManager)
                                    .activeNetwork == null -> R.string.build_failed_network

                            !isCompatibleDevice() && BuildSettings.updatePending ->
                                R.string.build_failed_update

                            !isCompatibleDevice() -> R.string.build_failed_uncompatible
                            else -> R.string.build_failed_generic
                        }
                    setProblem(getString(msg))
                    setProgress(null, -1)
                    setActions(Pair(R.string.retry, SetupActions(this, 8)), null)
                } else if (setupState.isRunning() &&
                    setupState.prefs.getBoolean("paused", false)) {
                    setTextIfChanged(sentence, getString(R.string.build_paused))
                    setProblem(null)
                    setProgress(null, -1)
                    setActions(Pair(R.string.build_resume, SetupActions(this, 9)), null)
                } else if (setupState.isRunning()) {
                    setTextIfChanged(sentence, getString(R.string.disc_build_hint, err))
                    setProblem(null)
                    setProgress(getString(R.string.build_queued), -1)
                    note.visibility = View.VISIBLE
                    setActions(null)
                } else {
                    setTextIfChanged(
                        sentence,
                        getString(
                            if (needsExtra) R.string.build_ready_extra
                            else if (isCompatibleDevice()) R.string.build_ready_fast
                            else R.string.build_ready,
                            err))
                    setProblem(null)
                    setProgress(null, -1)
                    setActions(Pair(R.string.build_start, SetupActions(this, 10)), null)
                }
            }

            SetupStage.DONE -> {
                // Written only when not already set, so repeated redraws in the DONE stage do not
                // write the preference again.
                if (!prefs.getPrefs().getBoolean("setupFinished", false)) {
                    prefs.putBoolean("setupFinished", true)
                }
                setTextIfChanged(heading, getString(R.string.done_heading))
                setTextIfChanged(
                    sentence,
                    getString(
                        if (BuildFlavor.allowMultiple) R.string.done_text_multi
                        else R.string.done_text))
                setProblem(null)
                setProgress(null, -1)
                setActions(
                    Pair(R.string.open_game, SetupActions(this, 0)),
                    Pair(R.string.setup_again, SetupActions(this, 1)))
            }
        }
    }

    /**
     * Returns null when every import succeeded, or else a message. A content path or plain file
     * goes straight to tryInstallFile. A directory is searched and its first-disc matches are
     * tried before its second-disc ones, stopping at the first one that returns a message.
     */
    fun findInstallableImage(path: String, hashes: Set<String>): String? {
        if (BuildSettings.isContentPath(path) || !File(path).isDirectory) {
            return tryInstallFile(path, hashes)
        }

        val searchResult = BuildSettings.searchFolder(this, File(path))

        val candidates =
            (searchResult.firstDisc + searchResult.secondDisc).map(::File)

        if (candidates.isEmpty()) {
            return getString(R.string.import_not_found, SetupState.getCurrentErrorMessage(this))
        }

        for (file in candidates) {
            tryInstallFile(file.path, hashes)?.let {
                return it
            }
        }
        return null
    }

    /**
     * Returns null on success or a user-facing message on failure. A DiscLayoutException is
     * thrown, not returned, when a disc image is incomplete and its path is not in hashes.
     */
    fun tryInstallFile(path: String, hashes: Set<String>): String? {
        val err = SetupState.getCurrentErrorMessage(this)
        val (type, titleId) =
            try {
                BuildSettings.loadDisc(this, path)
            } catch (e: ErrorMessageException) {
                KitBuilder.reportImageError(e, this, path)
                return BuildSettings.errorMessageFor(e, this, path)
            }

        // GAME images are checked further only on supported devices, INSTALL images pass straight
        // on, and OTHER always ends here with a message: a DLC hint when the title id matches the
        // game, otherwise a mismatch or generic text.
        when (type) {
            DiscType.GAME -> {
                if (KitBuilder.isSupported(this)) {
                    KitBuilder.loadDiscImage(this, path)?.let {
                        return BuildSettings.errorMessageFor(it, this, path)
                    }
                }
            }

            DiscType.INSTALL -> {}

            DiscType.OTHER -> {
                if (titleId == BuildFlavor.gameTitleId) {
                    return getString(R.string.title_is_dlc, err)
                } else {
                    val codeMessage = SetupState.errorMessageForCode(this, titleId)
                    return if (codeMessage != null) {
                        getString(R.string.title_mismatch_id, codeMessage, err)
                    } else {
                        getString(R.string.installed_sha, err)
                    }
                }
            }
        }

        val disc = BuildSettings.readDiscImage(this, path, type)
        if (disc != null) {
            KitBuilder.appendReport(this, "disc image ${BuildSettings.displayName(this, path)}: $disc")
            // An incomplete image is still accepted when its path appears in the given set.
            if (!disc.isComplete && path !in hashes) {
                throw DiscLayoutException(disc)
            }
        }

        val enginePath = BuildSettings.resolveDiscPath(this, path) ?: return getString(R.string.no_load_error, err)

        // Falls back to internal storage when external files are unavailable; mkdirs creates the
        // folder before the native install writes into it.
        val gameDir =
            File(getExternalFilesDir(null) ?: filesDir, "game").apply { mkdirs() }

        // A non-null value means failure: the native result, the load error (or a fallback text)
        // when the library is not loaded, or the message of any Throwable thrown.
        val installError =
            try {
                if (NativeBridge.isLoaded()) {
                    NativeBridge.nativeInstall(enginePath, gameDir.absolutePath, true)
                } else {
                    NativeBridge.loadError() ?: getString(R.string.no_unpack_error)
                }
            } catch (e: Throwable) {
                e.message ?: e.toString()
            }

        // The temporary copy is discarded before installError is checked, so it is removed whether
        // the install failed or not.
        BuildSettings.discardTemp(enginePath)

        if (installError != null) {
            return getString(R.string.unpack_failed, installError)
        }

        // An install disc only records its own path, while a game disc also sets the chosen image
        // and the game directory used by later checks.
        if (type == DiscType.INSTALL) {
            prefs.openInstallPlaces().set("installDiscImage", path)
        } else {
            prefs.setDiscImage(path)
            prefs.setChosenImage(path)
            prefs.setGameDirectory(gameDir.absolutePath)
        }

        // Look for the companion disc image in the same folder.
        if (BuildFlavor.allowMultiple && !BuildSettings.isContentPath(path)) {
            val parent = File(path).parentFile
            if (parent != null) {
                val siblings = BuildSettings.searchFolder(this, parent)
                // A game disc pulls in the first second-disc sibling when needsDlc holds, and an
                // install disc pulls in the first first-disc sibling when no game directory is
                // stored yet. Any message from that recursive import is returned as this call's
                // result.
                val next =
                    when {
                        type == DiscType.GAME &&
                            GameLauncher.needsDlc(
                                prefs.getGameDirectory(), prefs.getInstallDiscImage()) ->
                            siblings.secondDisc.firstOrNull()?.let(::File)

                        type == DiscType.INSTALL &&
                            prefs.getGameDirectory().isEmpty() -> siblings.firstDisc.firstOrNull()?.let(::File)

                        else -> null
                    }
                if (next != null) {
                    tryInstallFile(next.path, hashes)?.let {
                        return it
                    }
                }
            }
        }
        return null
    }

    /**
     * A null message hides both the bar and its text and returns early. Otherwise a negative pct,
     * as in the -1 used throughout, makes the bar indeterminate.
     */
    fun setProgress(message: String?, pct: Int) {
        progress.visibility = if (message == null) View.GONE else View.VISIBLE

        progressText.visibility = progress.visibility
        if (message == null) return
        progress.isIndeterminate = pct < 0
        progress.progress = pct
        setTextIfChanged(progressText, message)
    }

    /**
     * On API 33 and later, if notifications are not granted and no build is running, it only
     * launches the permission request and returns without starting the build.
     */
    fun requestPermissionsAndRefresh() {
        if (Build.VERSION.SDK_INT >= 33 &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED &&
            !setupState.isRunning()) {
            permissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }
        ImportResult.startBuild(this, false)
        updateStatus()
    }

    /**
     * Accepts any openable document of any type, and allows several at once only when
     * allowMultiple is set; the result goes to SetupCallback number 0.
     */
    fun openDocumentPicker() {
        documentPicker.launch(
            Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, BuildFlavor.allowMultiple))
    }

    /**
     * Each null slot hides its button. A non-null slot shows the button, sets its label from the
     * string resource and replaces its click listener.
     */
    fun setActions(primary: Pair<Int, () -> Any?>?, secondary: Pair<Int, () -> Any?>? = null, tertiary: Pair<Int, () -> Any?>? = null) {
        val bound =
            listOf(
                primaryButton to primary,
                secondaryButton to secondary,
                tertiaryButton to tertiary)

        for ((view, action) in bound) {
            view.visibility = if (action == null) View.GONE else View.VISIBLE

            if (action != null) {
                setTextIfChanged(view, getString(action.first))

                view.setOnClickListener(ActionClickListener(2, action))
            }
        }
    }

    /**
     * The share button is shown or hidden together with the problem text.
     */
    fun setProblem(text: String?) {
        problem.visibility = if (text == null) View.GONE else View.VISIBLE
        setTextIfChanged(problem, text)
        shareButton.visibility = problem.visibility
    }

    /**
     * Runs only in the disc stages and only once per instance; a daemon thread does not keep the
     * JVM alive by itself.
     */
    fun startDiscSearch() {
        val stage = SetupState.getSetupStage(this)
        if (!discSearchStarted && (stage == SetupStage.DISC || stage == SetupStage.SECOND_DISC)) {
            discSearchStarted = true
            val task = SetupActions(this, 14)
            thread(isDaemon = true, name = "disc-search") { task.invoke() }
        }
    }

    /**
     * False when either the kit or the config cannot be read; otherwise the kit decides whether it
     * matches the config.
     */
    fun isCompatibleDevice(): Boolean {
        val kit =
            KitBuilder.loadKit(this) ?: return false

        val config =
            ImportResult.readConfig(this) ?: return false

        return kit.matchesBuild(config)
    }

    /**
     * Every lateinit view is bound here, before onResume posts its task, so updateStatus must not
     * run earlier.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup)
        prefs = SettingsStore(this)
        setupState = BuildState(this, 12)
        dlcAnswered = savedInstanceState?.getBoolean("dlcAnswered") ?: false
        stepLabel = findViewById(R.id.step_label)
        heading = findViewById(R.id.heading)
        sentence = findViewById(R.id.status_text)
        problem = findViewById(R.id.problem)
        progress = findViewById(R.id.progress)
        progressText = findViewById(R.id.progress_text)
        note = findViewById(R.id.note)
        primaryButton = findViewById(R.id.primary_action)
        secondaryButton = findViewById(R.id.secondary_action)
        tertiaryButton = findViewById(R.id.tertiary_action)
        shareButton = findViewById(R.id.share_problem)
        shareButton.setOnClickListener(ActionClickListener(3, this))
        discHash = findViewById(R.id.disc_hash)

        if (!NativeBridge.isLoaded()) {
            NativeBridge.launcher(this)
        }
    }

    override fun onDestroy() {
        // The flag is volatile so other threads see it after destruction; startSetup sets it back
        // to false.
        destroyed = true
        super.onDestroy()
    }

    override fun onPause() {
        handler.removeCallbacks(refreshTask)
        super.onPause()
    }

    /**
     * Storage is prepared before the disc search and hashing start, and the handler task is posted
     * last.
     */
    override fun onResume() {
        super.onResume()

        BuildSettings.prepareStorage(this)
        startDiscSearch()
        DiscVerifier.INSTANCE.startHashing(this)
        handler.post(refreshTask)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("dlcAnswered", dlcAnswered)
    }

    /**
     * Resets the scan fields and redraws so the UPDATE stage shows a zero-percent scan at once,
     * then runs the job on a non-daemon thread.
     */
    fun startSetup(task: () -> Unit) {
        scanning = true
        destroyed = false
        scanProgress = 0
        statusLine = null
        searchRoot = null
        updateStatus()
        val job = UpdateJob(this, 22, task)
        thread(name = "setup-update") { job.invoke() }
    }

    companion object {
        const val ZERO_CODE: Int = 0

        /**
         * Null is compared as an empty string, so clearing a view that is already empty leaves it
         * untouched.
         */
        fun setTextIfChanged(view: TextView, text: String?) {
            val current = view.text.toString()
            val next = text?.toString() ?: ""
            if (current != next) view.text = text
        }
    }
}
