/*
 * Turns the game's executables into native game libraries on the device, with buildAll running the
 * steps in a fixed order: DLC executables, toolchain install and unpack, kit assets,
 * recompileLibrary for each tree, per-object keys, compileLibraries, then link and install. Every
 * entry point reads the kit through loadKit, which caches buildkit/kit.json after the first call.
 * Work is shared through the cancelled flag, the processes set, progress and stopReason: cancelAll
 * raises the flag and destroys the running tools, and runProcess, checkCancelled and the compile
 * loop then throw DriverException. Each reusable step leaves a stamp file (".from", the receipt,
 * tree.ok and tree.sha256, key files), so a rerun skips finished work.
 */
package R

import android.app.ActivityManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import com.mw2.recomp.NativeBridge
import com.mw2.recomp.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.security.MessageDigest
import java.util.Collections
import java.util.Locale
import java.util.zip.ZipFile
import kotlin.jvm.internal.Ref
import kotlin.text.Charsets
import R.ConfigFlags as BuildFlavor
import org.json.JSONObject

/**
 * The in-app build pipeline: takes the game's executables out of its disc image, unpacks the
 * toolchain, recompiles and compiles every missing game library and links it into place.
 */
object KitBuilder {
    /**
     * Once set, checkCancelled, runProcess and the compile loop throw DriverException. Volatile
     * because compile workers and the caller's thread read it.
     */
    @JvmField
    @Volatile
    var cancelled = false

    /**
     * Cache filled by loadKit. It stays null when the kit asset could not be read.
     */
    var kitLoaded: RecompilerConfig? = null

    /**
     * Set by loadKit on its first call, before the read, so a missing kit is not looked for again.
     */
    var kitLoadedFlag = false

    /** Why the build stopped on its own, if it did. */
    @Volatile
    var stopReason: ToolchainPhase? = null

    /**
     * Replaced with a new StepState on each update rather than changed in place, so a reader on
     * another thread always sees one whole snapshot.
     */
    @JvmField
    @Volatile
    var progress = StepState()

    /**
     * Every tool started by runProcess while it runs, so cancelAll can destroy it. Iteration must
     * hold the set's own lock.
     */
    val processes: MutableSet<Process> = Collections.synchronizedSet(HashSet())

    /** The generated headers every recompiled tree carries. */
    val sharedHeaders = listOf("ppc_config.h", "ppc_context.h", "ppc_recomp_shared.h")

    /**
     * A library is missing when it is enabled (see isLibraryEnabled) and GameLibraries does not
     * report it ready. Without a kit the list is empty.
     */
    fun missingLibraries(context: Context): ArrayList<GameManifest> =
        loadKit(context)?.titles.orEmpty().filterTo(ArrayList()) { lib ->
            isLibraryEnabled(context, lib)
                && !GameLibraries.isLibraryReady(context, lib.library)
        }

    /**
     * Both the runtime support and a readable kit are required.
     */
    fun isSupported(context: Context): Boolean = GameLibraries.supported && loadKit(context) != null

    /**
     * True when an enabled library already has files installed but at least one of them fails
     * GameLibraries.isCompatible. A library with no files at all does not count here.
     */
    fun hasPendingLibraries(context: Context): Boolean =
        loadKit(context)?.titles.orEmpty().any { lib ->
            isLibraryEnabled(context, lib)
                && GameLibraries.supported
                && GameLibraries.findLibraryFiles(context, lib.library).let { files ->
                    files.isNotEmpty() && !files.all { GameLibraries.isCompatible(context, lib.library, it as File) }
                }
        }

    /**
     * Builds every missing game library: the updated DLC executables, the toolchain, the
     * recompiled sources, the objects and finally the linked libraries.
     */
    fun buildAll(context: Context, kitTools: Boolean, gate: () -> Any, counts: ProgressSnapshot, laps: LapAccumulator) {
        // Without a kit the build cannot start. When nothing is missing the method returns before
        // touching progress or the inputs.
        val kit = loadKit(context)
            ?: throw ConfigException("this app has no build kit")
        val builtDir = buildDir(context)
        val pending = missingLibraries(context)
        if (pending.isEmpty()) {
            return
        }

        // Progress is published before hasBuildInputs, because that call may copy whole
        // executables out of a disc image.
        progress = StepState(true, RecompStage.PREPARE)
        if (!hasBuildInputs(context)) {
            throw ConfigException(context.getString(R.string.recomp_stable_needs_pack))
        }

        // A DLC library is built against the base executable updated from one of the DLC packages.
        for (lib in pending.filter { it.fromUpdate }) {
            // The title update files are listed again for each DLC library. With none, the updated
            // executable cannot be made.
            val inputs = DlcManager.listTitleUpdateFiles(context).filterIsInstance<File>()
            if (inputs.isEmpty()) {
                throw ConfigException(context.getString(R.string.build_no_sources))
            }
            // The ".from" marker holds the fileStamp of the update file the payload was made from.
            // If the payload exists and the marker equals the stamp of any current update file,
            // the library is skipped. A missing marker raises IOException, which is taken as "not
            // made yet".
            val mine = File(buildDir(context), lib.folder)
            val payload = File(mine, lib.executable)
            val marker = File(payload.path + ".from")
            try {
                if (payload.isFile && marker.readText() in inputs.map(::fileStamp)) {
                    continue
                }
            } catch (e: IOException) {
            }
            val pkg = collectOutputs(kit).first { it.executable == lib.executable }
            val work = outputFile(context, pkg)
            // The native bridge is loaded for the first flavor before nativeMakeUpdatedExecutable
            // is called.
            if (!NativeBridge.load(BuildFlavor.flavors.first())) {
                throw ConfigException(NativeBridge.loadError() ?: "")
            }
            payload.parentFile?.mkdirs()
            // The marker is removed before the payload is rewritten, so an interrupted attempt
            // never looks finished.
            marker.delete()
            var error = ""
            // Each update file is tried in turn until the native call returns null, which means
            // success. A non-null result is an error text, and only the last one is kept for the
            // exception thrown when every file fails.
            val used = inputs.firstOrNull { source ->
                val made = NativeBridge.nativeMakeUpdatedExecutable(source.path, work.path, payload.path)
                if (made != null) {
                    error = made
                }
                made == null
            } ?: throw ConfigException(error)
            marker.writeText(fileStamp(used))
        }

        laps("executables")

        // An installed toolchain is reused only when kit.matchesBuild accepts its config.
        // Otherwise it is installed, and installed once more when the first result is a retryable
        // Failure, installs have not been prompted for yet and the app may request package
        // installs.
        val tools = ImportResult.readConfig(context)?.takeIf { kit.matchesBuild(it) }
            ?: run {
                val result = ImportResult.installToolchain(context, kit, kitTools) { }
                val retry = synchronized(BuildSettings.lock) {
                    val asked = BuildSettings.installPrompted
                    val canInstall = context.packageManager.canRequestPackageInstalls()
                    result is Failure && (result as Failure).retryable && !asked && canInstall
                }
                val outcome = if (retry) {
                    ImportResult.installToolchain(context, kit, kitTools) { }
                } else {
                    result
                }

                // After a successful install the config must now match the kit. NoneDriver and
                // Cancelled become RecompFailure with their phase, and any other outcome is
                // reported with the Failure's message.
                when (outcome) {
                    is Success -> ImportResult.readConfig(context)?.takeIf { kit.matchesBuild(it) }
                        ?: throw ConfigException(context.getString(R.string.recomp_toolchain_incomplete))
                    is NoneDriver -> throw RecompFailure(ToolchainPhase.CONFIRM)
                    is Cancelled -> throw RecompFailure(ToolchainPhase.TOOLCHAIN)
                    else -> throw ConfigException(context.getString(R.string.recomp_toolchain_failed, (outcome as Failure).message))
                }
            }

        laps("toolchain")

        // The receipt records the digest of the data archive that was last unpacked.
        val receipt = try {
            // The receipt file holds the data archive's SHA-256 once unpacking finished. Any other
            // content, or no file, means the tools must be unpacked again.
            tools.unpackedDir.readText() == tools.dataSha256
        } catch (e: IOException) {
            false
        }

        if (!receipt) {
            val bin = tools.rootDir
            // The tool folder is emptied first, so files left from an older archive cannot remain.
            bin.deleteRecursively()
            bin.mkdirs()
            val partial = File(bin.parentFile, bin.name + ".zip")
            try {
                // The archive is copied out of the toolchain package's APK into a neighbouring
                // ".zip" and hashed while it is copied, so it is read only once.
                val md = MessageDigest.getInstance("SHA-256")
                ZipFile(tools.appDir).use { zip ->
                    val entry = zip.getEntry(
                        "assets/" + tools.manifest.getJSONObject("data").getString("asset")
                    ) ?: throw IOException("the toolchain package has no data archive")

                    zip.getInputStream(entry).use { input ->
                        FileOutputStream(partial).use { output ->
                            val buffer = ByteArray(65536)
                            while (true) {
                                val read = input.read(buffer)
                                if (read <= 0) {
                                    break
                                }
                                md.update(buffer, 0, read)
                                output.write(buffer, 0, read)
                            }
                        }
                    }
                }
                // Bytes become lowercase two-digit hex, so the text can be compared with the
                // manifest's dataSha256. For example, byte 0x0A becomes "0a".
                if (md.digest().joinToString("") { "%02x".format(it) } != tools.dataSha256) {
                    throw IOException("the toolchain package's data archive is damaged: install the package again")
                }

                // The trailing separator makes the prefix test exact, so a sibling folder whose
                // name merely starts with the tool folder's name does not pass.
                val prefix = bin.canonicalPath + File.separator

                ZipFile(partial).use { zip ->
                    val size = zip.size()
                    var done = 0
                    for (entry in zip.entries()) {
                        val outFile = File(bin, entry.name)
                        // Entries whose resolved path falls outside the tool folder, for example
                        // through "../", stop the unpack.
                        if (!outFile.canonicalPath.startsWith(prefix)) {
                            throw IOException("the toolchain package's data archive is not safe to unpack")
                        }
                        if (entry.isDirectory) {
                            outFile.mkdirs()
                        } else {
                            outFile.parentFile?.mkdirs()
                            zip.getInputStream(entry).use { input ->
                                FileOutputStream(outFile).use { out ->
                                    input.copyTo(out, 65536)
                                }
                            }
                        }
                        // Progress counts zip entries, directories included, against zip.size().
                        done++
                        progress = StepState(true, RecompStage.PREPARE, "", done, size)
                    }
                }
                // The receipt is written last, so an unpack that failed midway is redone on the
                // next build. The finally block removes the temporary ".zip" in every case.
                tools.unpackedDir.writeText(tools.dataSha256)
            } finally {
                partial.delete()
            }
        }

        // The TOML of each pending library, the kit's extra sources, the memory hook header and
        // the linker's symbol list are copied from assets into the build folder on each build,
        // overwriting older copies.
        val patchedInputs = pending.map { "config/" + it.toml } + kit.extraSources + listOf(
            "runtime/mmio_hook.h", "cmake/game_library.list",
        )
        for (rel in patchedInputs) {
            val target = File(builtDir, rel)
            target.parentFile?.mkdirs()
            context.assets.open("buildkit/" + rel).use { input ->
                FileOutputStream(target).use { output ->
                    input.copyTo(output, 8192)
                }
            }
        }
        File(builtDir, "XenonRecomp/XenonUtils").mkdirs()
        // XenonRecomp reaches this header as "../XenonRecomp/XenonUtils/ppc_context.h" from the
        // config folder (see recompileLibrary).
        tools.contextFile.copyTo(File(builtDir, "XenonRecomp/XenonUtils/ppc_context.h"), true)
        laps("prepare")

        // A tree is recompiled again unless its statement and digests are already in place.
        for ((done, lib) in pending.withIndex()) {
            // The index is the number of trees already handled, so the bar shows how many of
            // pending.size are done.
            progress = StepState(true, RecompStage.RECOMPILE, lib.library, done, pending.size)
            val genDir = File(builtDir, lib.tree)
            val recompiled = try {
                // tree.ok must hold exactly the library's expected statement. tree.sha256 is
                // needed too, because the compile step reads its digests.
                File(genDir, "tree.ok").readText() == lib.expectedAbi && File(genDir, "tree.sha256").isFile
            } catch (e: IOException) {
                false
            }
            if (!recompiled) {
                recompileLibrary(context, kit, tools, lib)
            }
            laps("recompile " + lib.library)
        }

        val jobs = ArrayList<KeyedFileSet>()
        val libObjects = HashMap<String, List<File>>()
        // Hashed with carriage returns left out, like every source digest used in the keys.
        val runtimeDigest = sha256File(File(builtDir, "runtime/mmio_hook.h"), true)
        for (lib in pending) {
            val genDir = File(builtDir, lib.tree)
            val objDir = File(builtDir, "obj/" + lib.library)
            objDir.mkdirs()
            // tree.sha256 lines read "name  digest" (two spaces), as written by recompileLibrary.
            // A line without the separator maps to itself.
            val digests = File(genDir, "tree.sha256").readLines()
                .filter { it.isNotEmpty() }
                .associateBy({ it.substringBefore("  ") }, { it.substringAfter("  ", it) })
            // getValue cannot miss these two names here, because the tree listing always includes
            // the shared headers.
            val flags = listOf(tools.configHash) + kit.compileFlags + lib.defines +
                digests.getValue("ppc_config.h") + digests.getValue("ppc_context.h")
            // The shared header is reduced to its non-blank lines with carriage returns removed,
            // so line-ending differences do not change the recipe. The recipe is the SHA-256 of
            // the flags, the header's digest and the hook digest, one per line.
            val functionGroups = File(genDir, "ppc_recomp_shared.h").readText(Charsets.ISO_8859_1)
                .replace("\r", "")
                .lineSequence()
                .filterNot { it.isBlank() }
            // Everything an object is compiled from goes into its key.
            val recipe = sha256Hex(
                (flags + sha256Hex(functionGroups.joinToString("\n")) + runtimeDigest).joinToString("\n")
            )
            // A source embedding the library's statement as the exported C string mw2_game_abi
            // inside a C++ raw string. It is rewritten on each build, so its digest always follows
            // the statement.
            val abiSource = File(objDir, "game_abi.cpp")
            abiSource.writeText(
                "// The statement of what this library was built against (cmake/game_abi.cmake).\nextern \"C\" __attribute__((visibility(\"default\"))) const char mw2_game_abi[] = R\"abi(" +
                    lib.expectedAbi + ")abi\";\n"
            )
            // Sorted recompiled sources, then the function mapping, then the statement source. Kit
            // extra sources follow from the build folder.
            val generated = listSources(genDir) + File(genDir, "ppc_func_mapping.cpp") + abiSource
            val sources = generated + kit.extraSources.map { File(builtDir, it) }
            // The digest from tree.sha256 is reused only for files directly in the generated
            // folder. The statement source and the extra sources are hashed again. Each key is the
            // recipe plus that digest, so changing either one rebuilds the object.
            val tasks = sources.map { genCpp ->
                val chunkDigest = digests[genCpp.name]?.takeIf { genCpp.parentFile == genDir }
                    ?: sha256File(genCpp, true)
                val objFile = File(objDir, genCpp.name.removeSuffix(".cpp") + ".o")
                val key = recipe + "\n" + chunkDigest + "\n"
                KeyedFileSet(lib, genCpp, objFile, key)
            }
            // Anything in the object folder that no task owns is removed.
            val minted = tasks.flatMap { listOf(it.baseFile, it.keyFile) }
            // The statement source is kept even though no task lists it as an output. Everything
            // else, such as an objects.rsp from the last link, is deleted.
            val known = minted.toSet() + abiSource
            for (stray in objDir.listFiles().orEmpty().filterNot { it in known }) {
                stray.deleteRecursively()
            }

            jobs += tasks
            // These files, in task order, are what the linker receives for this library.
            libObjects[lib.library] = tasks.map { it.baseFile }
        }

        var done = 0
        for (lib in pending) {
            // Jobs are matched to their library by identity, not equality.
            val mine = jobs.filterTo(ArrayList()) { it.owner === lib }
            // The total spans every pending library, so progress runs across all of them. done
            // carries the count from the libraries already compiled.
            val total = jobs.size
            compileLibraries(context, kit, tools, mine, counts, done, total, gate)
            done += mine.size
            laps("compile " + lib.library)

            progress = StepState(true, RecompStage.LINK, lib.library, done, total)
            val objects = libObjects.getValue(lib.library)
            val abi = lib.expectedAbi
            val objDir = File(builtDir, "obj/" + lib.library)
            // For a library named "mp" the soname is "libmpgame.so".
            val soname = "lib" + lib.library + "game.so"
            val libFile = File(objDir, soname)
            // The objects are handed to the linker in a response file.
            val rsp = File(objDir, "objects.rsp")
            // One object path per line. The linker reads them through the "@" argument below.
            rsp.writeText(objects.joinToString("\n") { it.path } + "\n")
            val linkLog = File(builtDir, "logs/" + lib.library + "_link.log")
            val rc = runProcess(
                context,
                tools.linkPrefixArgs + kit.linkFlags + listOf(
                    "-soname",
                    soname,
                    "--dynamic-list=" + File(builtDir, "cmake/game_library.list").path,
                    "-o",
                    libFile.path,
                    "@" + rsp.path,
                ) + tools.linkSuffixArgs,
                builtDir,
                linkLog,
            )
            // A zero exit code alone is not enough: the library file must also exist.
            if (rc != 0 || !libFile.isFile) {
                throw ConfigException(context.getString(R.string.build_failed, soname, tailOf(linkLog)))
            }
            val installed = GameLibraries.getLibraryFile(context, lib.library)
            installed.parentFile?.mkdirs()
            // The old statement file is removed before the new library replaces the installed one,
            // and the statement is written only after the rename succeeds. A failed swap therefore
            // never leaves a library beside a statement it does not match.
            GameLibraries.getAbiFile(installed).delete()
            if (!libFile.renameTo(installed)) {
                throw ConfigException(context.getString(R.string.build_failed, soname, "it could not be put in place"))
            }
            GameLibraries.getAbiFile(installed).writeText(abi)
            laps("link " + lib.library)
            // With tree.ok gone, the next build recompiles this library before compiling it again.
            File(builtDir, lib.tree).deleteRecursively()
        }
    }

    /** Opens the app where the build's progress shows (the notification's tap). */
    fun launchIntent(context: Context): PendingIntent =
        PendingIntent.getActivity(context, 0, context.packageManager.getLaunchIntentForPackage(context.packageName), PendingIntent.FLAG_IMMUTABLE)

    /**
     * Fails with a NullPointerException if the service is unavailable.
     */
    fun notificationManager(context: Context): NotificationManager =
        context.getSystemService(NotificationManager::class.java)!!

    /**
     * The flag is set before the processes are destroyed. A runProcess whose waitFor returns
     * because its tool was killed then throws DriverException.
     */
    fun cancelAll() {
        cancelled = true
        synchronized(processes) {
            for (process in processes) {
                process.destroy()
            }
        }
    }

    /**
     * Takes the game's executables out of its disc image into the build directory. Returns
     * null once everything is in place, otherwise the failure, which is also reported.
     */
    @JvmStatic
    fun loadDiscImage(context: Context, image: String): ErrorMessageException? {
        // The channel is closed whether or not copying succeeds. Any ErrorMessageException is
        // reported and returned unchanged; any other exception is first wrapped in
        // ImageReadException.
        return try {
            ImportResult.openChannel(context, image).use { disc ->
                installFromImage(context, disc)
            }
            null
        } catch (exception: ErrorMessageException) {
            reportImageError(exception, context, image)
            exception
        } catch (exception: Exception) {
            val wrapped = ImageReadException(exception)
            reportImageError(wrapped, context, image)
            wrapped
        }
    }

    /**
     * Milliseconds become seconds with one decimal. For example, total 12345 gives ", 12.3 s",
     * followed by one padded line per lap in insertion order.
     */
    fun formatTimings(total: Long, laps: LinkedHashMap<String, Long>): String =
        buildString {
            append(String.format(Locale.US, ", %.1f s\n", total / 1000.0))
            for (entry in laps) {
                append(String.format(Locale.US, "  %-28s %6.1f s\n", entry.key, entry.value / 1000.0))
            }
        }

    /**
     * Returns null for an empty range or a name starting with a digit, so hex digits or numbers
     * are not taken as function names.
     */
    fun symbolAt(text: String, from: Int, end: Int) =
        if (end <= from || text[from] in '0'..'9') null else text.substring(from, end)

    fun isSymbolChar(c: Char) = c == '_' || c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9'

    @JvmStatic
    fun JSONObject.getStringList(name: String): ArrayList<String> {
        val array = getJSONArray(name)
        // Reads the array's items in order. A missing key throws JSONException.
        return ArrayList((0 until array.length()).map(array::getString))
    }

    /**
     * Compiles one library's tasks on worker threads, as many at a time as memory and heat
     * allow, skipping every object whose key is still current.
     */
    fun compileLibraries(context: Context, kit: RecompilerConfig, tools: RecompConfig, jobs: ArrayList<KeyedFileSet>, counts: ProgressSnapshot, before: Int, total: Int, gate: () -> Any) {
        val builtDir = buildDir(context)
        // A job is queued unless its base file exists and its key file holds exactly the current
        // key. An unreadable key file counts as stale.
        val queue = ArrayDeque(jobs.filterNot { job ->
            job.baseFile.isFile && try {
                job.keyFile.readText() == job.key
            } catch (e: IOException) {
                false
            }
        })
        val finished = Ref.IntRef()
        // Reused objects count as already finished, so progress starts past them.
        finished.element = jobs.size - queue.size
        counts.reusedObjects += finished.element
        val lock = Object()
        val active = Ref.IntRef()
        val failure = Ref.ObjectRef<String?>()
        val cores = Ref.IntRef()
        cores.element = Runtime.getRuntime().availableProcessors()
        val startedAt = SystemClock.elapsedRealtime()
        val finishedAtStart = finished.element

        val compiler = tools.compileArgs + kit.compileFlags + listOf(
            "-I",
            tools.simdeFile.parentFile.path,
            "-I",
            File(tools.simdeFile.parentFile, "simde").path,
            "-include",
            File(builtDir, "runtime/mmio_hook.h").path,
        )

        // All shared counters, the queue and the failure are read and changed under lock. The lock
        // is also handed to each worker.
        synchronized(lock) {
            // The loop runs while work is queued or workers run. After a failure it stops as soon
            // as no worker is active, leaving the rest of the queue.
            while ((queue.isNotEmpty() || active.element > 0) && (failure.element == null || active.element != 0)) {
                // When gate reports false, the stop is recorded as CHARGER and everything is
                // cancelled.
                if (!cancelled && !(gate() as Boolean)) {
                    stopReason = ToolchainPhase.CHARGER
                    cancelAll()
                }
                if (cancelled) {
                    // The running workers are waited for before the build gives up.
                    while (active.element > 0) {
                        // Waiting releases the lock, so workers can finish and update the shared
                        // counters.
                        lock.wait()
                    }
                    throw DriverException()
                }
                // Re-read on every pass, so memory and heat narrow the build while it runs.
                val (limit, blocker) = computeParallelism(context, active.element, cores.element, counts)
                // No new worker starts after a failure. active is raised before the thread starts,
                // so the next limit already counts it.
                while (failure.element == null && active.element < limit && queue.isNotEmpty()) {
                    val compileTask = queue.removeFirst()
                    val running = ++active.element
                    counts.peakWorkers = maxOf(counts.peakWorkers, running)
                    Thread(
                        CompileTask(compileTask, ArrayList(compiler), builtDir, context, lock, active, finished, counts, cores, queue, failure),
                        "compile-" + compileTask.dataFile.name,
                    ).start()
                }
                // ready excludes objects reused at the start, so only real compiles time the
                // estimate.
                val ready = finished.element - finishedAtStart
                val elapsed = SystemClock.elapsedRealtime() - startedAt
                val latest = queue.firstOrNull()?.owner?.library ?: ""
                val done = before + finished.element
                // Seconds left = remaining objects × elapsed ms / compiled so far / 1000. For
                // example, total 100, before 20, finished 30 of which 10 were reused, and 60 000
                // ms elapsed: 50 × 60000 / 20 / 1000 = 150 s. Below two compiles the estimate is
                // -1.
                val eta = if (ready >= 2) {
                    (total - before - finished.element) * elapsed / ready / 1000
                } else {
                    -1L
                }

                // A null receiver returns the last sticky battery broadcast. Its temperature is in
                // tenths of a degree, so 415 is shown as 41.5.
                val battery = context.registerReceiver(null, IntentFilter("android.intent.action.BATTERY_CHANGED"))
                val temp = battery?.getIntExtra("temperature", 0) ?: 0

                progress = StepState(true, RecompStage.COMPILE, latest, done, total, active.element, eta, blocker, temp / 10.0f)
                // The loop sleeps at most two seconds per pass, or less when the lock is notified.
                lock.wait(2000L)
            }

            val error = failure.element
            if (error != null) {
                // The error is thrown only after every worker has stopped, as the loop condition
                // requires.
                throw ConfigException(error)
            }
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun runProcess(context: Context, command: List<String>, workingDir: File, log: File): Int {
        // Checked before start, so a cancelled build starts no new tools.
        checkCancelled()
        log.parentFile?.mkdirs()
        // The tools get the app's own cache as their temporary directory.
        val builder = ProcessBuilder(command).directory(workingDir).redirectErrorStream(true).redirectOutput(log)
        builder.environment()["TMPDIR"] = context.cacheDir.path
        val process = builder.start()

        processes.add(process)
        try {
            val rc = process.waitFor()
            // A tool killed by cancelAll surfaces as DriverException rather than as a failed exit
            // code.
            checkCancelled()
            return rc
        } finally {
            processes.remove(process)
            // The process is destroyed even after a normal exit, and always removed from the set.
            process.destroy()
        }
    }

    @JvmStatic
    fun checkCancelled() {
        if (cancelled) {
            throw DriverException()
        }
    }

    /** The executables the build needs, each with the digests and sizes it is accepted with. */
    @JvmStatic
    fun collectOutputs(kit: RecompilerConfig): List<ToolArtifact> =
        kit.titles.filter { !it.fromUpdate }.map { lib ->
            ToolArtifact(lib.folder, lib.executable, lib.sha256Hashes, lib.versions)
        } + kit.titles.filter { it.fromUpdate && it.discSha256.isNotEmpty() }.map { lib ->
            ToolArtifact(kit.folder, lib.executable, lib.discSha256, lib.versions)
        }

    fun outputFile(context: Context, p: ToolArtifact) =
        File(File(buildDir(context), p.folder), p.executable)

    /**
     * Each character 0–255 becomes one byte before hashing, matching the ISO-8859-1 text that is
     * hashed elsewhere.
     */
    fun sha256Hex(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.ISO_8859_1)).joinToString("") { "%02x".format(it) }

    /**
     * How many compiles may run at once, and what narrowed that number ("memory", "heat" or
     * nothing); the readings also go into the build's statistics.
     */
    fun computeParallelism(context: Context, running: Int, cores: Int, counts: ProgressSnapshot): Pair<Int, String> {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService("activity") as ActivityManager).getMemoryInfo(info)
        // Available memory in megabytes (shift by 20 divides by 1 048 576). Before API 29 no
        // thermal status is read, so thermal stays 0.
        val freeMb = info.availMem shr 20
        val battery = context.registerReceiver(null, IntentFilter("android.intent.action.BATTERY_CHANGED"))
        var thermal = 0
        val temperature = (battery?.getIntExtra("temperature", 0) ?: 0) / 10.0f
        if (Build.VERSION.SDK_INT >= 29) {
            thermal = (context.getSystemService("power") as PowerManager).currentThermalStatus
        }
        // The lowest memory and highest heat seen are kept for the build's statistics.
        counts.lowestFreeMemoryMb = minOf(counts.lowestFreeMemoryMb, freeMb)
        counts.peakTemperature = maxOf(counts.peakTemperature, temperature)
        counts.peakThermalStatus = maxOf(counts.peakThermalStatus, thermal)
        // Another worker for every 400 MB free above the first 1000 MB.
        var limit = running + ((freeMb - 1000L) / 400L).toInt()
        var reason: String
        // Example: 2200 MB free and 1 running gives 1 + 1200 / 400 = 4 workers. With 800 MB free
        // the integer division yields 0, so no new worker starts. At or above the core count,
        // cores is the limit and no reason is given.
        if (limit < cores) {
            reason = "memory"
        } else {
            reason = ""
            limit = cores
        }
        var heatLimit = cores
        // Thermal status 4 or higher, or 50 °C and up, allows a single worker. Status 3 or 46 °C
        // and up allows half the cores. Example: 8 cores at 47 °C gives a heat limit of 4.
        if (thermal < 4 && !(temperature >= 50.0f)) {
            if (thermal >= 3 || temperature >= 46.0f) {
                heatLimit = maxOf(1, cores / 2)
            }
        } else {
            heatLimit = 1
        }
        if (heatLimit < limit) {
            reason = "heat"
            limit = heatLimit
        }
        // At least one worker is always allowed, even when memory would give zero or less.
        return Pair(maxOf(1, limit), reason)
    }

    /**
     * A DLC library without a game is enabled as soon as any title update file exists. Every other
     * library needs its game.
     */
    fun isLibraryEnabled(context: Context, lib: GameManifest): Boolean =
        if (lib.fromUpdate && lib.game == null) {
            DlcManager.listTitleUpdateFiles(context).isNotEmpty()
        } else {
            lib.game != null
        }

    /**
     * Runs XenonAnalyse and XenonRecomp for one library, writes the shared header and the
     * list of kernel imports, and checks the result against the library's statement.
     */
    fun recompileLibrary(context: Context, kit: RecompilerConfig, tools: RecompConfig, lib: GameManifest) {
        val builtDir = buildDir(context)
        val genDir = File(builtDir, lib.tree)
        val logs = File(builtDir, "logs")
        val executable = lib.folder + "/" + lib.executable
        val analyseLog = File(logs, lib.library + "_analyse.log")
        // XenonAnalyse runs from the build folder with the executable and the tables path relative
        // to it, and writes the jump tables to config/.
        if (runProcess(context, listOf(tools.analyseTool.path, executable, "config/" + lib.tables), builtDir, analyseLog) != 0) {
            throw ConfigException(context.getString(R.string.build_failed, "XenonAnalyse", tailOf(analyseLog)))
        }
        if (kit.inTextTables) {
            try {
                ImportResult.mergeJumpTables(File(builtDir, executable), File(builtDir, "config/" + lib.tables))
            } catch (e: IOException) {
                throw ConfigException(context.getString(R.string.build_failed, "the jump tables", e.message ?: ""))
            }
        }
        // The generated folder is emptied first, so files from an earlier run cannot mix into the
        // tree or its digests.
        genDir.deleteRecursively()
        genDir.mkdirs()
        val recompLog = File(logs, lib.library + "_recomp.log")
        // XenonRecomp runs from config/. A zero exit code that produced no source files is still a
        // failure.
        if (runProcess(
                context,
                listOf(tools.recompTool.path, lib.toml, "../XenonRecomp/XenonUtils/ppc_context.h"),
                File(builtDir, "config"),
                recompLog,
            ) != 0 || listSources(genDir).isEmpty()
        ) {
            throw ConfigException(context.getString(R.string.build_failed, "XenonRecomp", tailOf(recompLog)))
        }

        // Functions the generated code defines, and functions it refers to.
        val defined = HashSet<String>()
        // The sources are scanned as ISO-8859-1 text, so every byte maps to one character and no
        // decoding error can occur.
        val referenced = HashSet<String>()
        for (source in listSources(genDir) + File(genDir, "ppc_func_mapping.cpp")) {
            checkCancelled()
            val text = String(source.readBytes(), Charsets.ISO_8859_1)
            for (marker in listOf("PPC_FUNC_IMPL(", "PPC_WEAK_FUNC(")) {
                var at = text.indexOf(marker)
                while (at >= 0) {
                    val start = at + marker.length
                    var end = start
                    while (end < text.length && isSymbolChar(text[end])) {
                        end++
                    }
                    // A name counts as defined only when ')' follows it directly.
                    if (end < text.length && text[end] == ')') {
                        symbolAt(text, start, end)?.let { defined.add(it) }
                    }
                    at = text.indexOf(marker, end)
                }
            }
            // The identifier written immediately before each "(ctx, base)" is a reference. When a
            // non-symbol character precedes the call, symbolAt returns null and nothing is added.
            var call = text.indexOf("(ctx, base)")
            while (call >= 0) {
                var start = call
                while (start > 0 && isSymbolChar(text[start - 1])) {
                    start--
                }
                symbolAt(text, start, call)?.let { referenced.add(it) }
                call = text.indexOf("(ctx, base)", call + 1)
            }
            // Mapping entries: { 0xADDRESS, name }
            var entry = text.indexOf("{ 0x")
            // Only uppercase hex digits are accepted, and the name must sit between ", " and " }".
            while (entry >= 0) {
                val digits = entry + 4
                var end = digits
                while (end < text.length && (text[end] in '0'..'9' || text[end] in 'A'..'F')) {
                    end++
                }
                if (end > digits && text.startsWith(", ", end)) {
                    val start = end + 2
                    var stop = start
                    while (stop < text.length && isSymbolChar(text[stop])) {
                        stop++
                    }
                    if (text.startsWith(" }", stop)) {
                        symbolAt(text, start, stop)?.let { referenced.add(it) }
                    }
                }
                entry = text.indexOf("{ 0x", entry + 1)
            }
        }
        // This name is found by the call scan but is left out of the header and the imports.
        referenced.remove("PPC_CALL_INDIRECT_FUNC")

        val prefix = context.assets.open("buildkit/shared_header_prefix.h").bufferedReader().use { it.readText() }
        val header = StringBuilder(prefix)
        // The names are sorted, so the header's bytes, and therefore its digest, do not depend on
        // the order of the scan.
        for (name in (defined + referenced).sorted()) {
            header.append("PPC_FUNC(")
            header.append(name)
            header.append(");\n")
        }
        header.append("}\n")
        File(genDir, "ppc_recomp_shared.h").writeText(header.toString(), Charsets.ISO_8859_1)

        // Functions referred to but not defined, whose names start with "__imp__", are the kernel
        // imports. They are written without that prefix, one per line and sorted.
        val imports = (referenced - defined).filter { it.startsWith("__imp__") }.sorted()
        File(genDir, "kernel_imports.txt").writeText(
            imports.joinToString("\n") { it.removePrefix("__imp__") } + "\n",
            Charsets.ISO_8859_1,
        )

        val names = listSources(genDir).map { it.name }
        // Each line is a file name, two spaces and its digest with carriage returns left out. The
        // list is sorted by name and includes the mapping file and the shared headers.
        val tree = (names + "ppc_func_mapping.cpp" + sharedHeaders).sorted().joinToString("") { name ->
            name + "  " + sha256File(File(genDir, name), true) + "\n"
        }
        // Five lines are compared with the kit's expected statement: title, the tree digest, and
        // the digests of ppc_config.h, ppc_context.h, the kernel imports and the memory hook.
        val statement = "title " + lib.library + "\ngenerated-code " + sha256Hex(tree) + "\ncode-extent " +
            sha256File(File(genDir, "ppc_config.h"), true) + "\nregister-context " +
            sha256File(File(genDir, "ppc_context.h"), true) + "\nsystem-calls " +
            sha256File(File(genDir, "kernel_imports.txt"), true) + "\nmemory-hook " +
            sha256File(File(builtDir, "runtime/mmio_hook.h"), true) + "\n"
        val expected = lib.expectedAbi
        if (statement != expected) {
            // Names the first line of the statement that differs.
            val differing = statement.lines().zip(expected.lines()).firstOrNull { it.first != it.second }
            // The first word of the first differing line names what changed, for example
            // "code-extent". When all paired lines match but the line counts differ, the word is
            // "statement".
            val word = differing?.first?.substringBefore(' ')
            throw ConfigException(context.getString(R.string.build_statement_mismatch, lib.library, word ?: "statement"))
        }
        // tree.sha256 is written before tree.ok, and buildAll needs both to skip recompiling.
        File(genDir, "tree.sha256").writeText(tree)
        File(genDir, "tree.ok").writeText(statement)
    }

    fun buildDir(context: Context) = File(context.filesDir, "game-build")

    /**
     * For example, "a.pkg|4096|12345". A change in size or modification time gives a different
     * stamp.
     */
    fun fileStamp(file: File) = file.name + "|" + file.length() + "|" + file.lastModified()

    @JvmStatic
    fun sha256File(file: File, normalizeEol: Boolean): String {
        val digest = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { input ->
            val buffer = ByteArray(65536)
            while (true) {
                val read = input.read(buffer)
                if (read <= 0) {
                    break
                }
                var start = 0
                if (normalizeEol) {
                    // Carriage returns are left out of the digest.
                    var segment = 0
                    // Each '\r' ends a segment: the bytes before it are hashed and the '\r' itself
                    // is skipped. For example, "a\r\nb" hashes the same as "a\nb".
                    for (i in 0 until read) {
                        if (buffer[i] == '\r'.code.toByte()) {
                            digest.update(buffer, segment, i - segment)
                            segment = i + 1
                        }
                    }
                    start = segment
                }
                // Hashes what follows the last '\r' in this buffer, or the whole buffer when
                // normalizeEol is false.
                digest.update(buffer, start, read - start)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /** Lists the recompiled code files, sorted by name. */
    fun listSources(directory: File): List<File> =
        (directory.listFiles { file -> file.name.endsWith(".cpp") && file.name != "ppc_func_mapping.cpp" } ?: emptyArray())
            .sortedWith(compareBy { it.name })

    @JvmStatic
    fun tailOf(file: File): String =
        try {
            // The last 12 lines, cut to their last 1500 characters. An unreadable log gives an
            // empty string.
            file.readLines().takeLast(12).joinToString("\n").takeLast(1500)
        } catch (e: IOException) {
            ""
        }

    /** Copies every executable the build needs out of the disc image. */
    fun installFromImage(context: Context, image: FileChannel) {
        val kit = loadKit(context)
            ?: throw IOException("this app has no build kit")

        val outputs = collectOutputs(kit)
        val open: (File) -> OutputStream = { FileOutputStream(it) }

        val disc = XboxDiscImage(image)
        // Every executable must be found before any is copied. A missing one stops the install
        // with its name. The found entry holds the offset and the size.
        val files = outputs.map { artifact ->
            val entry = disc.findFile(artifact.executable)
                ?: throw PlainToolException(artifact.executable + " is not on that disc image")

            Pair(artifact, entry)
        }
        // The sum of all sizes is what InsufficientSpaceException reports when storage runs out.
        val total = files.sumOf { it.second.second }

        for ((artifact, span) in files) {
            copyPackage(outputFile(context, artifact), artifact, image, span.first, span.second, total, open)
        }
    }

    /** Copies every executable the build needs out of an unpacked game folder. */
    fun installFromDirectory(context: Context, folder: String) {
        val kit = loadKit(context)
            ?: throw IOException("this app has no build kit")

        for (artifact in collectOutputs(kit)) {
            val file = File(folder, artifact.executable)
            // Each executable is copied whole, from offset 0, using its own length as the total.
            FileInputStream(file).channel.use { channel ->
                val writeTo = outputFile(context, artifact)
                val length = file.length()
                copyPackage(writeTo, artifact, channel, 0L, length, length) { FileOutputStream(it) }
            }
        }
    }

    /**
     * Copies one executable out of [source] through a ".part" file and keeps it only when its
     * digest is one of the accepted ones.
     */
    fun copyPackage(target: File, title: ToolArtifact, source: FileChannel, offset: Long, size: Long, total: Long, open: (File) -> OutputStream) {
        target.parentFile?.mkdirs()
        val part = File(target.path + ".part")
        try {
            try {
                open(part).use { stream ->
                    val buffer = ByteBuffer.allocate(1048576)
                    // Reads are positional, at offset plus bytes copied, so the channel's own
                    // position is never used. Each read is capped at 1 MiB or at the bytes left.
                    var copied = 0L
                    while (copied < size) {
                        (buffer as Buffer).clear().limit(minOf(buffer.capacity().toLong(), size - copied).toInt())
                        val read = try {
                            source.read(buffer, offset + copied)
                        } catch (e: IOException) {
                            throw ImportResult.readError(e)
                        }
                        // A read returning zero or less before size bytes arrived means the source
                        // is shorter than the entry.
                        if (read <= 0) {
                            throw PlainToolException("the disc image ends inside " + title.executable)
                        }
                        stream.write(buffer.array(), 0, read)
                        copied += read.toLong()
                    }
                }
            } catch (e: ErrorMessageException) {
                // ErrorMessageException is rethrown unchanged before the IOException handler can
                // see it.
                throw e
            } catch (e: IOException) {
                val message = ImportResult.describeError(e)
                // Only errors whose text names ENOSPC, "No space left" or EDQUOT become
                // InsufficientSpaceException. Other I/O errors are rethrown.
                if (!message.contains("ENOSPC") && !message.contains("No space left") && !message.contains("EDQUOT")) {
                    throw e
                }
                throw InsufficientSpaceException(total, e)
            }
            // Any digest outside the accepted list is rejected. A known size means another
            // executable of that version, an unknown size means an unsupported version, and no
            // readable size means the file is not an Xbox 360 executable.
            if (sha256File(part, false) !in title.sha256) {
                val length = ImportResult.executableSize(part)
                throw if (length != null) {
                    if (length in title.versions) {
                        WrongExecutableException(title.executable, length)
                    } else {
                        UnsupportedVersionException(title.executable, length, title.versions)
                    }
                } else {
                    PlainToolException(title.executable + " is not an Xbox 360 executable")
                }
            }
            // Only a verified copy replaces the target. The finally block removes any leftover
            // ".part".
            if (!part.renameTo(target)) {
                throw IOException(title.executable + " could not be kept")
            }
        } finally {
            part.delete()
        }
    }

    @JvmStatic
    fun reportFile(context: Context): File =
        File(context.getExternalFilesDir(null) ?: context.filesDir, "game-build-report.txt")

    /** The build report, empty while there is none. */
    @JvmStatic
    fun readBuildReport(context: Context): String =
        try {
            reportFile(context).readText()
        } catch (e: IOException) {
            ""
        }

    @JvmStatic
    fun appendReport(context: Context, line: String) {
        try {
            // Each call appends one line. Failures are ignored.
            reportFile(context).appendText(line + "\n")
        } catch (e: IOException) {
            // The report is best effort.
        }
    }

    fun reportImageError(exception: ErrorMessageException, context: Context, image: String) {
        // The messages along the cause chain, outermost first and joined with " <- ". A cause
        // without a message is shown by its class name.
        appendReport(
            context,
            "disc image " + ImportResult.displayName(context, image) + ": " +
                generateSequence<Throwable>(exception) { it.cause }
                    .distinct()
                    .joinToString(" <- ") { cause ->
                        cause.message ?: cause.javaClass.simpleName
                    },
        )
    }

    /**
     * Synchronized, so concurrent first calls read the asset only once.
     */
    @Synchronized
    fun loadKit(context: Context): RecompilerConfig? {
        if (!kitLoadedFlag) {
            kitLoadedFlag = true
            var loaded: RecompilerConfig? = null
            try {
                val text = context.assets.open("buildkit/kit.json").bufferedReader().use { it.readText() }
                loaded = RecompilerConfig(JSONObject(text))
            } catch (_: IOException) {
                // An app without a readable kit has no build kit.
            }
            kitLoaded = loaded
        }
        return kitLoaded
    }

    /**
     * Whether the executables the build needs are in place, taking them from the game folder
     * or a disc image when they are not yet.
     */
    fun hasBuildInputs(context: Context): Boolean {
        val kit = loadKit(context)
        if (kit != null) {
            val outputs = collectOutputs(kit)
            // Every needed executable must already exist with an accepted digest for the inputs to
            // count as present without copying.
            if (outputs.all { output ->
                    val file = outputFile(context, output)
                    file.isFile && sha256File(file, false) in output.sha256
                }
            ) {
                return true
            }
        }
        val settings = SettingsStore(context)
        val folder = settings.getGameDirectory()
        // The game folder is tried only when every flavor matches it.
        if (BuildFlavor.flavors.all { it.matches(folder) }) {
            try {
                installFromDirectory(context, folder)
                return true
            } catch (e: IOException) {
                // The folder does not hold the executables; the disc images are tried next.
            }
        }

        // The chosen image is tried before the last used one. Empty entries and duplicates are
        // skipped.
        val chosen = listOf(settings.openInstallPlaces().get("chosenImage"), settings.openInstallPlaces().get("lastDiscImage"))
            .filter { it.isNotEmpty() }
            .distinct()
        for (image in chosen) {
            if (loadDiscImage(context, image) == null) {
                return true
            }
        }

        // The first found image that loads is remembered as the chosen image for the next build.
        for (file in ImportResult.findImages(context).first) {
            if (loadDiscImage(context, file.path) == null) {
                settings.setChosenImage(file.path)
                return true
            }
        }
        return false
    }
}
