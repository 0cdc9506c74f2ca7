/*
 * Picks, tests, replaces and reports the GPU driver used for game launches, and keeps its
 * decisions in SettingsStore. gpuInfo reads the renderer string once per process and feeds
 * chooseForLaunch, which ranks the catalog's choices and either applies the best one or returns it
 * to be offered for download. reportEndedRuns turns finished game processes into verdicts and a
 * failure streak. runSelfTest stores a verdict after a check in another process, and replaceFailed
 * uses findFallback to skip drivers with a failed verdict. Verdict keys are catalog ids or
 * "system", and a verdict starting with "fail" excludes a driver from both the automatic choice
 * and the fallback.
 */
package R

import android.content.Context
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.GLES20

/**
 * A driver picked for a launch ([entry], shown as [label]) and the static parts of driver and
 * graphics-preset selection.
 */
class DriverSelection(@JvmField val entry: Any?, @JvmField val label: String) {
    companion object {
        /**
         * Volatile, so a value stored by one thread is seen by the others.
         */
        @Volatile private var renderer: String? = null

        /**
         * The values of graphics preset [preset]: 0 automatic, 1 battery saver, 2 balanced,
         * 3 best looking, 5 lowest. 4 (custom) and any other id have none.
         */
        @JvmStatic
        fun profileFor(preset: Int): GraphicsValues? = when (preset) {
            // Equal to the store's defaults, so a fresh install reads as automatic.
            0 -> GraphicsValues(70, 0, 0, 1, 0, true)
            1 -> GraphicsValues(50, 30, 2, 1, 2, false)
            2 -> GraphicsValues(85, 60, 0, 1, 0, true)
            3 -> GraphicsValues(100, 0, 1, 1, 1, true)
            // Presets 1 and 5 share every value but the first, 50 against 35.
            5 -> GraphicsValues(35, 30, 2, 1, 2, false)
            else -> null
        }

        /**
         * The GPU's renderer string ("Adreno (TM) 740", "Mali-G78", ...), read once from an
         * off-screen GLES context; "" when none can be made.
         */
        @JvmStatic
        fun gpuInfo(context: Context): String {
            renderer?.let { return it }
            // Any throwable from EGL or GLES yields "" instead of reaching the caller.
            val found = try {
                readRenderer()
            } catch (t: Throwable) {
                ""
            }
            // Stored even when empty, so a failed read is not retried while the process lives.
            renderer = found
            return found
        }

        private fun readRenderer(): String {
            val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            // eglInitialize takes arrays for the major and minor version at offsets 0 and 1. When
            // it fails, "" returns before the try, so eglTerminate is never called.
            if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, IntArray(2), 0, IntArray(2), 1)) return ""
            try {
                val configs = arrayOfNulls<EGLConfig>(1)
                val count = IntArray(1)
                // Asks for an ES 2 config that can make pbuffer surfaces, because there is no
                // window to draw into.
                val attributes = intArrayOf(EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE)
                // A count of zero means no config matched and configs[0] would be null.
                if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) return ""
                val context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
                // A 1x1 pbuffer is enough to make the context current; glGetString gives nothing
                // without a current context.
                val surface = EGL14.eglCreatePbufferSurface(display, configs[0], intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0)
                try {
                    if (!EGL14.eglMakeCurrent(display, surface, surface, context)) return ""
                    return GLES20.glGetString(GLES20.GL_RENDERER).orEmpty()
                } finally {
                    // Unbinding first lets the surface and context be destroyed at once instead of
                    // the release being deferred while they are current.
                    EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
                    EGL14.eglDestroySurface(display, surface)
                    EGL14.eglDestroyContext(display, context)
                }
            } finally {
                // Runs after the inner cleanup, so the display is terminated only after everything
                // on it is released.
                EGL14.eglTerminate(display)
            }
        }

        /** The driver catalog shipped with the app. */
        @JvmStatic
        fun loadCatalog(context: Context): Catalog = Catalog.load(context)

        /** The selected driver, if installed, and its catalog id ("system" for the phone's own). */
        @JvmStatic
        fun findSelected(context: Context, prefs: SettingsStore, catalog: Catalog?): Pair<DriverInfo?, String> {
            val directory = prefs.driverDirectory
            // An empty directory means the phone's own driver.
            if (directory.isEmpty()) return Pair(null, "system")
            // A folder without readable driver metadata is still reported, keyed "dir:" and its
            // name: /data/drivers/a1 gives "dir:a1".
            val driver = DriverInstaller.readDriverMeta(java.io.File(directory)) ?: return Pair(null, "dir:" + java.io.File(directory).name)
            return Pair(driver, DriverInstaller.describeDriver(driver, prefs, catalog))
        }

        /**
         * While the player has not chosen a driver (or [force]), picks the best one the catalog
         * gives for this GPU: an installed or system driver is selected, a catalog driver that is
         * not installed is returned to be offered for download (when [force], it is downloaded and
         * imported as the driver screen's catalog download does, then selected). Null when
         * nothing changes.
         */
        @JvmStatic
        fun chooseForLaunch(context: Context, prefs: SettingsStore, force: Boolean, quiet: Boolean): DriverSelection? {
            // Once the player has chosen, only a forced call may change the driver.
            if (prefs.isDriverChoiceMade && !force) return null
            val catalog = loadCatalog(context)
            val info = gpuInfo(context)
            // Drivers whose verdict starts with "fail" go to the ranking so that it can leave them
            // out.
            val failed = prefs.driverVerdicts.filterValues { it.startsWith("fail") }.keys
            // Only the first, best-ranked choice is used, and an empty list returns null with
            // nothing changed.
            val best = Catalog.choicesFor(catalog, BuildSettings.parseGpu(info), android.os.Build.VERSION.SDK_INT,
                Catalog.game, info, failed).firstOrNull() as DriverChoice? ?: return null
            val key = best.entryName()
            // driverAutoKey remembers the last automatic pick, so an unforced launch that finds
            // the same best choice does nothing, and a different best choice replaces it.
            if (!force && key == prefs.prefs.getString("driverAutoKey", "")) return null
            // quiet leaves the label empty; a null entry puts the system driver's name in the
            // label.
            val label = if (quiet) "" else context.getString(com.mw2.recomp.R.string.driver_auto_chosen,
                best.entry?.name ?: context.getString(com.mw2.recomp.R.string.driver_system))
            val entry = best.entry
            // The system choice (null entry) needs no install. A catalog entry that is not
            // installed is downloaded only when forced, and UpdateJob's result is cast to
            // DriverInfo.
            val installed = if (entry == null) null else DriverInstaller(context).findDriverFor(entry, prefs)
                ?: if (force) UpdateJob(context, 8, entry).invoke() as DriverInfo else null
            // Not installed and not forced: the entry goes back to the caller to offer, and no
            // preference is written, so the same pick returns on the next launch.
            if (entry != null && installed == null) return DriverSelection(entry, label)
            // Reached for the system driver or an installed one. A null best entry stores key
            // "system" and sets both directory and library to "".
            prefs.prefs.edit().putString("driverAutoKey", key).apply()
            prefs.setDriverDirectory(installed?.directory?.absolutePath ?: "")
            prefs.setDriverLibrary(installed?.library ?: "")
            // A null entry in the result tells the caller the choice was applied rather than
            // offered.
            return DriverSelection(null, label)
        }

        /**
         * Reads how the recorded game runs ended (the system's exit reasons, game.log) and adds
         * each ended run to the failed-start streak that the driver rescue reads. Returns a line
         * for the notice when the last start failed, else null.
         */
        @JvmStatic
        fun reportEndedRuns(context: Context, prefs: SettingsStore): String? {
            val runs = prefs.driverRuns
            // Nothing recorded means nothing to judge.
            if (runs.isEmpty()) return null
            // Exit records exist only from API 30. On older systems every run has no record and
            // counts as not crashed.
            val exits = if (android.os.Build.VERSION.SDK_INT >= 30)
                context.getSystemService(android.app.ActivityManager::class.java)
                    .getHistoricalProcessExitReasons(context.packageName, 0, 0)
            else emptyList()
            // game.log is read once, and each run's part is picked out by its pid.
            val log = java.io.File(context.filesDir, "game.log")
            val gameLog = if (log.isFile) log.readText() else ""
            var streak = BuildSettings.parseStreak(prefs.prefs.getString("driverStreak", "") ?: "")
            val running = ArrayList<DriverRun>()
            var notice: String? = null
            for (run in runs) {
                // Exit records are matched by pid alone; a run without one has a null exit.
                val exit = exits.firstOrNull { it.pid == run.pid }
                val alive = context.getSystemService(android.app.ActivityManager::class.java)
                    .runningAppProcesses?.any { it.pid == run.pid } == true
                // A process that is still running is kept for the next call and gets no verdict
                // yet.
                if (alive) {
                    running.add(run)
                    continue
                }
                // Native crashes and Java crashes both count as crashed; any other reason gives
                // false.
                val crashed = exit != null && (exit.reason == android.app.ApplicationExitInfo.REASON_CRASH_NATIVE
                        || exit.reason == android.app.ApplicationExitInfo.REASON_CRASH)
                // The trace, when there is one, is read whole as UTF-8; a read failure gives null
                // instead of stopping the loop.
                val trace = try {
                    exit?.traceInputStream?.use { String(it.readBytes(), Charsets.UTF_8) }
                } catch (e: Exception) {
                    null
                }
                val verdict = DriverRescue.classify(crashed, trace, DriverRescue.parseRunLog(gameLog, run.pid),
                    run.framed, prefs.prefs.getString("driverLibrary", "") ?: "")
                // Ended runs advance the streak in list order.
                streak = streak.afterRun(run.id, verdict)
                // notice is overwritten for every ended run, so only the last one decides: a final
                // OTHER verdict returns null even when an earlier run failed.
                notice = if (verdict.end == FailureReason.OTHER) null else run.id + ": " + streak.describe()
            }
            // Only the runs still going are written back, so each ended run is judged exactly
            // once.
            prefs.driverRuns = running
            // The streak is saved in its toString form, the form parseStreak reads back, even when
            // no run ended.
            prefs.prefs.edit().putString("driverStreak", streak.toString()).apply()
            return notice
        }

        /**
         * Tests a driver in DriverTestService's own process (a bad driver may crash it) and waits
         * for the report it writes; the verdict is stored under key ("ok", or "fail:" and why).
         */
        @JvmStatic
        fun runSelfTest(activity: Context, prefs: SettingsStore, driver: DriverInfo, key: String): VulkanCheckResult {
            // Deleting the old report first keeps an earlier test's result from being read as this
            // one's.
            val report = java.io.File(activity.cacheDir, "driver-selftest.txt")
            report.delete()
            // The service is named by a class string and receives the driver folder, the library
            // and the report path as extras.
            activity.startService(android.content.Intent().setClassName(activity, "com.mw2.recomp.DriverTestService")
                .putExtra("directory", driver.directory.absolutePath)
                .putExtra("library", driver.library)
                .putExtra("report", report.absolutePath))
            val values = HashMap<String, String>()
            // Polls every 200 ms for up to 60 s and blocks the calling thread meanwhile; a timeout
            // writes its own fail result.
            val deadline = System.currentTimeMillis() + 60_000
            while ("result" !in values) {
                if (System.currentTimeMillis() > deadline) {
                    values["result"] = "fail:the test did not finish within a minute"
                    break
                }
                Thread.sleep(200)
                // Each pass rereads the whole file and splits at the first '=', so "a=b=c" stores
                // a as "b=c", and a later line overrides an earlier one with the same key.
                if (report.isFile) for (line in report.readLines()) {
                    if ('=' in line) values[line.substringBefore('=')] = line.substringAfter('=')
                }
            }
            // The loop ends only once result is present, so getValue cannot throw here.
            val result = values.getValue("result")
            // Only the exact text "pass" passes; anything else fails and becomes the reason,
            // without its "fail:" prefix.
            val passed = result == "pass"
            // driverName falls back to a "driver" key, and absent fields become "".
            val check = VulkanCheckResult(passed, result.removePrefix("fail:"), values["device"] ?: "",
                values["vendorId"] ?: "", values["deviceId"] ?: "", values["driverName"] ?: values["driver"] ?: "",
                values["driverInfo"] ?: "", values["api"] ?: "", values["opened"] ?: "")
            // Stored as "fail:" without a space, while replaceFailed writes "fail: "; both match
            // the startsWith("fail") checks.
            prefs.recordVerdict(key, if (passed) "ok" else "fail:" + check.reason)
            return check
        }

        /** Fetches url into file; https goes where the server setting points it. */
        @JvmStatic
        fun downloadDriver(url: String, file: java.io.File) {
            val connection = java.net.URL(url).openConnection() as java.net.HttpURLConnection
            try {
                // Connecting waits up to 15 s, and each read up to 30 s.
                connection.connectTimeout = 15_000
                connection.readTimeout = 30_000
                // Any status but 200 throws before the output file is opened, so that file is not
                // created or changed.
                if (connection.responseCode != 200) throw java.io.IOException("HTTP " + connection.responseCode + " for " + url)
                // Copies in 64 KiB chunks, and both streams close even when the copy fails.
                connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it, 65536) } }
            } finally {
                // Runs on every path, including the status error.
                connection.disconnect()
            }
        }

        /**
         * The driver to fall back to after [id] failed: the first installed driver, then the
         * phone's own ("system", no DriverInfo), that is not [id] and has no failed verdict.
         * Null when none is left.
         */
        @JvmStatic
        fun findFallback(context: Context, prefs: SettingsStore, id: String): Pair<DriverInfo?, String>? {
            // Verdicts are read once for the whole search.
            val verdicts = prefs.getDriverVerdicts()
            // A driver is skipped when its key is id itself, even without a verdict, or when its
            // verdict starts with "fail" or equals "bad". No verdict means usable.
            val failed = { key: String -> key == id || verdicts[key].orEmpty().let { it.startsWith("fail") || it == "bad" } }
            // Installed drivers are tried in listInstalledDrivers order and keyed by
            // describeDriver without a catalog; the first usable one wins.
            for (driver in DriverInstaller(context).listInstalledDrivers()) {
                val key = DriverInstaller.describeDriver(driver, prefs, null)
                if (!failed(key)) return Pair(driver, key)
            }
            // The system driver is the last resort, and when it has failed as well, null means
            // nothing is left.
            return if (failed("system")) null else Pair(null, "system")
        }

        /**
         * Records that driver [id] failed for [reason] and selects the fallback for the next
         * start ([userChose]: the player asked for it). Returns the fallback's name, or null
         * when there is none and nothing changed.
         */
        @JvmStatic
        fun replaceFailed(context: Context, prefs: SettingsStore, id: String, reason: String, userChose: Boolean): String? {
            // The verdict is stored before the search, so it stays even when no fallback exists
            // and null returns.
            prefs.recordVerdict(id, "fail: $reason")
            val fallback = findFallback(context, prefs, id) ?: return null
            val driver = fallback.first
            // A null driver means the system one, selected by an empty directory and library.
            prefs.setDriverDirectory(driver?.directory?.absolutePath ?: "")
            prefs.setDriverLibrary(driver?.library ?: "")
            // With userChose false the choice stays open, so chooseForLaunch may still replace the
            // fallback on a later launch.
            prefs.setDriverChoiceMade(userChose)
            // Returns the fallback's name, or the localized name of the system driver.
            return driver?.name ?: context.getString(com.mw2.recomp.R.string.driver_system_default)
        }

        /** The driver lines of a report: the GPU, the selected driver and what each driver did on this phone. */
        @JvmStatic
        fun diagnosticsReport(context: Context): ArrayList<String> {
            val prefs = SettingsStore(context)
            // The GPU line uses the cached renderer, and an empty driver directory prints as
            // "system".
            val lines = arrayListOf(
                "gpu: " + gpuInfo(context),
                "android: " + android.os.Build.VERSION.SDK_INT + ", " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL,
                "driver: " + prefs.getDriverDirectory().ifEmpty { "system" } + " " + prefs.getPrefs().getString("driverLibrary", ""),
            )
            // One line for each stored verdict, in the map's iteration order.
            for ((key, verdict) in prefs.getDriverVerdicts()) lines.add("driver $key: $verdict")
            return lines
        }

        /** Writes the driver report to the game log. */
        @JvmStatic
        fun logDiagnostics(context: Context) {
            // Every line gets another "driver: " prefix, so a verdict line reads "driver: driver
            // system: ok".
            for (line in diagnosticsReport(context)) com.mw2.recomp.NativeBridge.nativeLog(false, "driver: $line")
        }
    }
}
