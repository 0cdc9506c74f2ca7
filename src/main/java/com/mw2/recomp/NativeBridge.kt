/*
 * Holds the process-wide engine state in one Kotlin object: whether the native library is loaded,
 * which title it serves, and the last load error. load and launcher are synchronized and share
 * loadLibrary, so System.loadLibrary succeeds at most once. launcher also calls nativeInit with
 * the app's folders, while load only binds a title. Every other member is a JNI declaration
 * resolved against the loaded library, so calling one before any load throws UnsatisfiedLinkError.
 */
package com.mw2.recomp

import R.ConfigFlags
import android.app.Activity
import android.content.Context
import android.view.Surface

/**
 * The native game engine: loads its library for a title and declares the calls into it. The engine
 * calls back through the registered [NativeListener].
 */
object NativeBridge {
    /**
     * Set once the library loads and never reset, since a loaded library stays in the process.
     */
    private var libraryLoaded = false
    /**
     * Null until load succeeds; launcher leaves it null.
     */
    private var loadedTitle: ConfigFlags? = null
    /**
     * Cleared by a successful library load; set by a failed load or by a title clash.
     */
    private var error: String? = null

    // Read by the engine when it has a status, a notice, a next title or rumble to report.
    @Volatile
    private var listener: NativeListener? = null

    fun isLoaded(): Boolean = libraryLoaded

    fun loadError(): String? = error

    fun title(): ConfigFlags? = loadedTitle

    /**
     * Loads the engine library for [title] (one library serves every title). A process holds one
     * title: asking for another fails.
     * False leaves the reason in [loadError].
     */
    @Synchronized
    fun load(title: ConfigFlags): Boolean {
        // The same title passes again and reuses the library: load(A) then load(A) gives true,
        // while load(A) then load(B) gives false with a message naming A.
        if (loadedTitle != null && loadedTitle != title) {
            error = "the engine is already loaded for $loadedTitle"
            return false
        }
        // On failure, loadError already holds the reason set by loadLibrary.
        if (!loadLibrary()) {
            return false
        }
        // Recorded only after the library loads, so a failed attempt leaves no title bound.
        loadedTitle = title
        return true
    }

    /**
     * Loads the engine for the launcher's own work (installs, updates, driver tests) with no game:
     * it logs to files/launcher.log.
     */
    @Synchronized
    fun launcher(context: Context): Boolean {
        // Returns without calling nativeInit again, even when load brought the library in for a
        // game.
        if (libraryLoaded) {
            return true
        }
        if (!loadLibrary()) {
            return false
        }
        // getExternalFilesDir may return null when shared storage is unavailable, and the internal
        // files folder stands in.
        val external = context.getExternalFilesDir(null) ?: context.filesDir
        // No activity is passed, since this init serves no game screen.
        nativeInit(context.filesDir.absolutePath, external.absolutePath, context.cacheDir.absolutePath,
            context.applicationInfo.nativeLibraryDir, null)
        return true
    }

    private fun loadLibrary(): Boolean {
        // Guarded so repeated calls do not load twice; every caller holds the object's lock
        // through a synchronized method.
        if (!libraryLoaded) {
            try {
                System.loadLibrary(LIBRARY)
            } catch (e: Throwable) {
                error = e.message ?: e.toString()
                return false
            }
            libraryLoaded = true
            error = null
        }
        return true
    }

    /**
     * Null detaches the listener, and the field's volatility lets engine threads see the change.
     */
    fun setListener(listener: NativeListener?) {
        this.listener = listener
    }

    /**
     * System.loadLibrary maps this name to libmw2engine.so in the app's native library folder.
     */
    private const val LIBRARY = "mw2engine"

    external fun nativeInit(files: String, externalFiles: String, cache: String, nativeLibraryDir: String?, activity: Activity?)
    external fun nativeLoadGame(path: String): String
    external fun nativeGameInstalled(directory: String): Boolean
    external fun nativeStart(installDirectory: String, runtimeDirectory: String): Boolean
    external fun nativeStatus(): String
    external fun nativeRequestStop()
    external fun nativeSetPaused(paused: Boolean)
    external fun nativeRestoreMemory()
    external fun nativeTrimMemory(level: Int)

    external fun nativeInstall(source: String, target: String, copy: Boolean): String?
    external fun nativeCopiedFiles(source: String, target: String, missingOnly: Boolean): Long
    external fun nativeInstallProgress(doneAndTotal: LongArray): String
    external fun nativeCancelInstall()
    external fun nativeApplyTu6(update: String, output: String): String?
    external fun nativeInstallLanguages(source: String, gameDirectory: String): String?
    external fun nativeMakeUpdatedExecutable(source: String, update: String, output: String): String?

    external fun nativeSetOption(key: String, value: String)
    external fun nativeApplyOption(key: String, value: String)
    external fun nativeRunConsoleCommand(command: String)

    external fun nativeSelectDriver(directory: String, library: String)
    external fun nativeDriverDescription(): String
    external fun nativeDriverSelfTest(reportPath: String)
    external fun nativePictureSettled()
    external fun nativeRendererFailure(): String
    external fun nativeRendererInfo(): String
    external fun nativePictureProbe(probe: IntArray)

    external fun nativeStats(stats: FloatArray)
    external fun nativeSession(): String
    external fun nativePerformance(): String
    external fun nativeLog(important: Boolean, line: String)
    external fun nativeLogTail(): String

    external fun nativeSurfaceChanged(surface: Surface?, width: Int, height: Int, displayHz: Float)
    external fun nativeSurfaceDestroyed()
    external fun nativeTouchState(buttons: Int, lt: Int, rt: Int, lsx: Float, lsy: Float, rsx: Float, rsy: Float)
    external fun nativeLookDelta(dx: Float, dy: Float, nanos: Long)
    external fun nativeLookEnd()
    external fun nativeLookSettings(degreesPerPixel: Float, verticalDegreesPerPixel: Float, aim: Float, gyroMode: Int)
    external fun nativeGyroDelta(yawDegrees: Float, pitchDegrees: Float, nanos: Long)
    external fun nativePadEnabled(enabled: Boolean)
    external fun nativePadConnected(slot: Int, connected: Boolean)
    external fun nativePadState(slot: Int, buttons: Int, lt: Int, rt: Int, lx: Float, ly: Float, rx: Float, ry: Float)

    external fun nativeLanPeers(): Int
    external fun nativeLanJoinable(): String
    external fun nativeInvitable(): String
    external fun nativeLanJoinPeer(id: Long)
    external fun nativeInvitePlayer(id: Long): Boolean
}
