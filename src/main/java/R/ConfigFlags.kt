package R

import android.app.ApplicationExitInfo
import android.os.Build
import java.io.File

/**
 * The game's titles in this package (com.mw2.recomp, the disc version) with the build's flags.
 * Every title is one executable of the disc; the game folder holds it under the same name.
 */
enum class ConfigFlags(
    /** Library key: the game code is lib<id>game.so, and the manifests name the title by it. */
    @JvmField val id: String,
    @JvmField val label: String,
    /** The executable's name in the game folder and at the root of the disc. */
    @JvmField val executable: String,
    /** Suffix of this title's cache file names (shader_cache<suffix>.bin, pipeline<suffix>.cache). */
    @JvmField val suffix: String,
) {
    CAMPAIGN("sp", "campaign", "default.xex", ""),
    MULTIPLAYER("mp", "multiplayer", "default_mp.xex", "_mp");

    @JvmField val discPath: String = executable

    fun tag(): String = suffix

    fun library(): String = id

    fun libraryKey(): String = id

    fun expectedPath(): String = id

    /** The game folder holds this title when its executable is there. */
    fun matches(dir: String?): Boolean = !dir.isNullOrEmpty() && File(dir, executable).isFile

    fun matchesPath(dir: String?): Boolean = matches(dir)

    fun isInstalled(dir: String?): Boolean = matches(dir)

    /** Where this title keeps its runtime data (saves, config) under the given folder. */
    fun dataDir(base: File): File = if (this == CAMPAIGN) base else File(base, id)

    fun runtimeDirFor(base: File): File = dataDir(base)

    fun isPlayable(): Boolean = this == CAMPAIGN || hasMultiplayer

    fun isEnabled(): Boolean = isPlayable()

    fun usesNetwork(): Boolean = this == MULTIPLAYER

    fun supportsLan(): Boolean = this == MULTIPLAYER

    companion object {
        /** Every title of this build, the primary one first. */
        @JvmField val flavors: ArrayList<ConfigFlags> = arrayListOf(CAMPAIGN, MULTIPLAYER)
        @JvmField val titleId: Long = 0x41560817L
        @JvmField val gameTitleId: Long = titleId
        /** The title id the disc must carry; SetupState maps it to its error message. */
        @JvmField val buildCode: Long? = titleId

        @JvmField val isMw2 = true
        @JvmField val isMw3 = false
        @JvmField val isMw3Build = false
        @JvmField val isBo3 = false
        @JvmField val isCod4 = false
        @JvmField val isAw = false
        @JvmField val isTitleUpdate = false
        @JvmField val isTitleUpdate5 = false
        @JvmField val hasTitleUpdate = false
        @JvmField val titleUpdateEnabled = true
        @JvmField val isDiscVersionA = true
        @JvmField val isDiscVersionB = false
        @JvmField val legacyBuild = false
        @JvmField val isFullBuild = true
        @JvmField val hasMultiplayer = true
        @JvmField val migrateSaves = true
        @JvmField val hasBots = true
        @JvmField val hasDepthOfField = true
        @JvmField val hidePipelineSwitches = hasDepthOfField
        @JvmField val hasDetailDistance = true
        @JvmField val showPipelineSection = hasDetailDistance
        @JvmField val hidePipelineSliders = false
        @JvmField val serverBuild = true
        @JvmField val showVoiceSection = serverBuild
        @JvmField val hostedMatch = true
        @JvmField val isLiveEnabled = hostedMatch
        @JvmField val partyBuild = false
        @JvmField val localeLanguage = false
        @JvmField val usesDrivers = true
        @JvmField val hasInstall = false
        @JvmField val linuxHost = false
        @JvmField val macHost = false
        @JvmField val debug = true
        @JvmField val available = true
        @JvmField val active = false
        @JvmField val allowMultiple = false
        @JvmField val specOpsEnabled = true
        @JvmField val fewCompatPacks = false
        @JvmField val zombiesVariant = false
        @JvmField val showWarning = true
        @JvmField val dlcEnabled = true
        @JvmField val bundledFiles: List<String> = emptyList()

        /**
         * True when the title needs its install disc's content and the game folder lacks it while
         * no install disc image is known.
         */
        @JvmStatic
        fun needsDlc(gameDir: String?, installImage: String?): Boolean =
            hasInstall && installImage.isNullOrEmpty() &&
                !File(gameDir.orEmpty(), String.format("content/0000000000000000/%08X", titleId)).isDirectory

        /** One line on how a process ended, as Android recorded it. */
        @JvmStatic
        fun describeExit(info: ApplicationExitInfo): String =
            if (Build.VERSION.SDK_INT < 30) "" else
                "exit ${info.processName}: reason ${info.reason}, status ${info.status}, " +
                    "${info.description.orEmpty()} at ${java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date(info.timestamp))}"
    }
}
