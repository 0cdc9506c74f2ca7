/*
 * Builds a tabbed settings screen in which each control shows a stored setting and writes changes
 * back through a SettingsStore. onCreate creates `prefs` first and then binds every control. For
 * each slider it sets the maximum before the progress and fills a value label. It attaches a
 * listener object built around this activity and a small integer. refreshAllSettings and its
 * helpers then re-sync the graphics and driver controls from prefs, both at creation and on every
 * resume. Slow work runs on separate threads behind dialogs that cannot be cancelled. State shared
 * with the listeners includes `suppressListeners`, `pipelineNames`, `voiceGroup` and
 * `defaultLanguageId`.
 */
package com.mw2.recomp

import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.activity.result.contract.ActivityResultContracts
import R.MainThreadAction as BackgroundTask
import R.ConfigFlags as BuildFlavor
import R.SettingsClickListener3 as ButtonAction
import R.PrefixFileFilter as CacheFileFilter
import R.ActionHandler as CapturingCallback
import R.DriverInstaller
import R.ExecutableExporter
import R.SettingsRadioListener2 as GroupChangeListener
import R.InstallPrefs
import R.KitBuilder
import R.SettingsSeekListener2 as LabelSeekBarListener
import R.LookSensitivityCallback as LookSensitivityChange
import R.DpiLabelFormatter as LookSensitivityLabel
import R.SettingChangeHandler2 as PrefCallback
import R.SettingWatcher as PrefTextWatcher
import R.SettingsStore as Prefs
import R.SettingsRadioListener as RadioChoiceListener
import R.SeparatorColorWatcher as ReadoutWatcher
import R.SettingsSeekListener as SeekBarListener
import core.SettingsBackCallback
import R.BuildSettings
import R.SettingsCallback
import R.IntSliderListener as StepSeekBarListener
import R.ClearLogsClickListener as StorageButtonListener
import R.SettingsSwitchListener as SwitchChangeListener
import R.SettingsTabClickListener as TabClickListener
import R.SeekBarHandler as ValueSeekBarListener
import R.BackgroundTask2 as VoiceFolderTask
import R.VoiceLocales
import R.TextParsers as WalkFilter
import app.tasks2.DispatchTask
import java.io.File
import kotlin.concurrent.thread
import kotlin.math.roundToInt

/**
 * Listener objects of the same class are told apart only by the integer passed with them, so each
 * number used in this activity has to stay paired with the control it is given to.
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * tabButtons and tabPanels are parallel lists: selectTab shows the panel at the same index as
     * the pressed button, so both must be appended in the same order.
     */
    val tabButtons = ArrayList<View>()
    val tabPanels = ArrayList<View>()
    /** Graphics-preset radio buttons, indexed by the stored preset value. */
    val radioIds = intArrayOf(
        R.id.presetPc, R.id.presetVeryHigh, R.id.presetHigh,
        R.id.presetMedium, R.id.presetLow, R.id.presetMobile,
    )
    /**
     * Ordered frame-limit choices behind the pipeline slider, reloaded in refreshPipelineSlider.
     * Slider step n shows entry n−1, because step 0 is the automatic choice.
     */
    @JvmField var pipelineNames: List<Int> = emptyList()
    /**
     * Set true only while refreshRadioGroup and refreshAllSettings check radio buttons themselves,
     * then reset to false. Nothing in this class reads it.
     */
    var suppressListeners = false
    /**
     * Enabled by setLoadingState(true). It is disabled again by setLoadingState(false) and by
     * selectTab.
     */
    val backCallback = SettingsBackCallback(2, this)
    /**
     * Activity-result launchers are registered in field initializers, so registration happens
     * during construction, before the activity starts, as the result API requires. Each launcher's
     * result goes to a SettingsCallback marked by its own number, 4 to 7.
     */
    @JvmField val folderLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SettingsCallback<ActivityResult, Unit>(this, 4))
    val fileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SettingsCallback<ActivityResult, Unit>(this, 5))
    val importLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SettingsCallback<ActivityResult, Unit>(this, 6))
    /**
     * ID of the generated empty-tag voice button, set in onCreate. It stays NO_ID when the voice
     * section is not built.
     */
    var defaultLanguageId = View.NO_ID
    /** Voice-language radio group, kept so a failed voice pack can revert to the default choice. */
    var voiceGroup: RadioGroup? = null
    @JvmField val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), SettingsCallback<Boolean, Unit>(this, 7))
    /**
     * Assigned at the start of onCreate. Every other method here reads it, so none of them may run
     * earlier.
     */
    lateinit var prefs: Prefs

    /**
     * Shows a dialog the user cannot dismiss, then runs task on a new thread through
     * BackgroundTask, which is also handed the dialog. Nothing in this method closes the dialog.
     */
    fun runWithProgress(task: () -> Unit) {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.import_extras_title)
            .setMessage(R.string.import_extras_progress)
            .setCancelable(false)
            .show()
        Thread(BackgroundTask(task, this, dialog, 4)).start()
    }

    /** Shader and pipeline cache files of every build variant. */
    fun shaderCacheFiles(): ArrayList<File> {
        // Falls back to internal storage when there is no external files directory. In that case
        // the first two paths of every variant name the same file, so the list can hold
        // duplicates.
        val externalDir = getExternalFilesDir(null) ?: filesDir
        val files = ArrayList<File>()
        for (variant in BuildFlavor.flavors) {
            // A variant whose suffix is "_x" gives "pipeline_x.cache", which is used both as a
            // fixed path and as the filter's argument.
            val pipelineName = "pipeline${variant.suffix}.cache"
            val fixed = listOf(
                File(externalDir, "shader_cache${variant.suffix}.bin"),
                File(filesDir, "shader_cache${variant.suffix}.bin"),
                File(filesDir, pipelineName),
            )
            // listFiles returns null when filesDir cannot be listed; that case adds no extra
            // files.
            val extra = filesDir.listFiles(CacheFileFilter(pipelineName)) ?: arrayOf()
            // Paths are added whether or not the files exist, so callers get candidate locations
            // rather than existing files.
            files.addAll(fixed + extra)
        }
        return files
    }

    fun setLoadingState(loading: Boolean) {
        // While loading, the first panel is hidden and the loading panel is shown. The back
        // callback is enabled only during that time.
        findViewById<View>(R.id.panelStrip).visibility = if (loading) View.GONE else View.VISIBLE
        findViewById<View>(R.id.panelLoading).visibility = if (!loading) View.GONE else View.VISIBLE
        backCallback.isEnabled = loading
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_settings)
        prefs = Prefs(this)
        // Numeric readouts get a watcher; re-setting the text runs it on the initial value.
        intArrayOf(
            R.id.resolutionValue, R.id.renderScaleValue, R.id.detailBiasValue,
            R.id.pipelineValue, R.id.difficultyValue, R.id.blockDifficultyValue,
            R.id.sceneModeValue, R.id.driverValue, R.id.fovValue,
            R.id.budgetWarnValue, R.id.touchLookSensValue, R.id.touchLookVertVal,
            R.id.touchLookAimVal, R.id.gyroPitchValue, R.id.gyroSensValue,
            R.id.botCountValue, R.id.botSkillValue, R.id.matchGravityValue,
            R.id.matchSpeedValue, R.id.matchJumpValue,
        ).forEach { id ->
            val view = findViewById<TextView>(id)
            view.addTextChangedListener(ReadoutWatcher())
            view.text = view.text
        }
        setTitle(getString(R.string.settings_title))
        val tabStrip = findViewById<View>(R.id.tabStrip)
        // The first tab button is the tabStrip view itself, paired with panelStrip.
        tabButtons += tabStrip
        tabButtons += findViewById<View>(R.id.tabCamera)
        tabButtons += findViewById<View>(R.id.tabGame)
        tabButtons += findViewById<View>(R.id.tabPerformance)
        tabPanels += findViewById<View>(R.id.panelStrip)
        tabPanels += findViewById<View>(R.id.panelCamera)
        tabPanels += findViewById<View>(R.id.panelGame)
        tabPanels += findViewById<View>(R.id.panelPerformance)
        val isFullBuild = BuildFlavor.isFullBuild
        val systemTab = findViewById<Button>(R.id.tabSystem)
        // Builds that are not full builds show the system tab title upper-cased and hide the save
        // section.
        if (!isFullBuild) {
            systemTab.text = getString(R.string.tab_system).uppercase()
            findViewById<View>(R.id.sectionSave).visibility = View.GONE
        }
        // The system tab is appended last, so it is always index 4 of the five tabs.
        tabButtons += systemTab
        tabPanels += findViewById<View>(R.id.panelSystem)

        // Each tab listener carries its index i, the same index selectTab uses in both lists.
        tabButtons.forEachIndexed { i, v -> (v as Button).setOnClickListener(TabClickListener(this, i)) }
        // The requested tab is clamped to the list: an extra of 9 opens the last tab (index 4),
        // and a missing extra opens tab 0.
        selectTab(intent.getIntExtra("mw2.tab", 0).coerceIn(0, tabButtons.lastIndex))
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backCallback)

        // One reload entry is appended to both the names and the details. Each array needs at
        // least as many entries as radioIds has (six), or the loop indexes past its end.
        val names = resources.getStringArray(R.array.graphics_preset_names) + getString(R.string.graphics_reload)
        val detail = resources.getStringArray(R.array.graphics_preset_detail) + getString(R.string.graphics_reload_detail)
        for ((index, id) in radioIds.withIndex()) {
            val label = SpannableString(names[index] + "\n" + detail[index])
            // Skips the name and the newline: the name "High" gives 5, so both spans shrink and
            // recolour only the detail line.
            val detailStart = names[index].length + 1
            label.setSpan(RelativeSizeSpan(0.8f), detailStart, label.length, 0)
            label.setSpan(ForegroundColorSpan(0xFF7D8792.toInt()), detailStart, label.length, 0)
            findViewById<RadioButton>(id).text = label
        }
        (findViewById<RadioGroup>(R.id.graphicsPresetGroup)).setOnCheckedChangeListener(GroupChangeListener(this, 0))
        findViewById<Button>(R.id.graphicsPresetApply).setOnClickListener(ButtonAction(this, 7))
        findViewById<Button>(R.id.graphicsPresetInfo).setOnClickListener(ButtonAction(this, 8))

        findViewById<TextView>(R.id.resolutionValue).let { value ->
            findViewById<SeekBar>(R.id.resolution).apply {
                // Progress 0 to 65 is shown as 35 to 100, since the label is progress + 35.
                max = 65
                setOnSeekBarChangeListener(SeekBarListener(value, this@SettingsActivity, 2))
            }
        }
        findViewById<TextView>(R.id.pipelineValue).let { value ->
            findViewById<SeekBar>(R.id.pipeline).apply {
                setOnSeekBarChangeListener(SeekBarListener(value, this@SettingsActivity, 3))
            }
        }

        val difficulties = resources.getStringArray(R.array.bot_difficulties)
        findViewById<TextView>(R.id.difficultyValue).let { value ->
            findViewById<SeekBar>(R.id.difficulty).apply {
                // Setting max to the last label index gives one slider step per label string.
                max = difficulties.lastIndex
                setOnSeekBarChangeListener(LabelSeekBarListener(value, this@SettingsActivity, difficulties, 1))
            }
        }
        if (BuildFlavor.hidePipelineSliders) {
            listOf(R.id.difficultyValue, R.id.difficulty, R.id.difficultyLabel)
                .forEach { findViewById<View>(it).visibility = View.GONE }
        }
        findViewById<TextView>(R.id.blockDifficultyValue).let { value ->
            findViewById<SeekBar>(R.id.blockDifficulty).apply {
                max = difficulties.lastIndex
                setOnSeekBarChangeListener(LabelSeekBarListener(value, this@SettingsActivity, difficulties, 2))
            }
        }

        findViewById<TextView>(R.id.dofValue).let { value ->
            findViewById<SeekBar>(R.id.dof).apply {
                // A two-step slider used as an on/off control.
                max = 1
                setOnSeekBarChangeListener(SeekBarListener(value, this@SettingsActivity, 0))
            }
        }
        if (!BuildFlavor.hidePipelineSwitches) {
            listOf(R.id.dofValue, R.id.dof, R.id.dofLabel).forEach { findViewById<View>(it).visibility = View.GONE }
        }
        // The mobile preset button is always hidden here, whatever the stored preset.
        findViewById<View>(R.id.presetMobile).visibility = View.GONE

        findViewById<TextView>(R.id.renderScaleValue).let { value ->
            findViewById<SeekBar>(R.id.renderScale).apply {
                // Render-scale steps 0 to 2 are shown as 1 to 3.
                max = 2
                setOnSeekBarChangeListener(SeekBarListener(value, this@SettingsActivity, 1))
            }
        }

        val sceneLabels = resources.getStringArray(R.array.scene_mode_labels)
        findViewById<TextView>(R.id.sceneModeValue).let { value ->
            findViewById<SeekBar>(R.id.sceneMode).apply {
                max = sceneLabels.lastIndex
                setOnSeekBarChangeListener(LabelSeekBarListener(value, this@SettingsActivity, sceneLabels, 0))
            }
        }

        (findViewById<RadioGroup>(R.id.driverGroup)).setOnCheckedChangeListener(GroupChangeListener(this, 1))
        findViewById<Button>(R.id.driverInstallBundled).setOnClickListener(ButtonAction(this, 9))

        findViewById<Button>(R.id.driverPick).setOnClickListener(ButtonAction(this, 10))

        // Runs only after every slider it fills has its max set above. SeekBar clamps progress to
        // the current max (and up to 0), which keeps the label indexes in refreshAllSettings
        // within their arrays.
        refreshAllSettings()

        bindSwitch(R.id.immersive, prefs.prefs.getBoolean("multisampling", false), PrefCallback(this, 1))

        if (BuildFlavor.showPipelineSection) {
            findViewById<View>(R.id.pipelineSection).visibility = View.VISIBLE
            val detailLabels = resources.getStringArray(R.array.detail_bias_labels)
            findViewById<TextView>(R.id.detailBiasValue).let { value ->
                findViewById<SeekBar>(R.id.detailBias).apply {
                    // A stored detail bias missing from the steps gives index −1, which is raised
                    // to step 0.
                    max = Prefs.detailBiasSteps.size - 1
                    progress = Prefs.detailBiasSteps.indexOf(prefs.detailBias).coerceAtLeast(0)
                    value.text = getString(R.string.detail_bias_value, detailLabels[progress])
                    setOnSeekBarChangeListener(LabelSeekBarListener(value, this@SettingsActivity, detailLabels, 3))
                }
            }
        }
        findViewById<TextView>(R.id.sharpnessValue).let { value ->
            findViewById<SeekBar>(R.id.sharpness).apply {
                max = 10
                // The stored sharpening is divided by 10 and rounded: 55 gives 5.5, which rounds
                // to 6 and is shown as 60. Progress 0 shows the off text.
                progress = (prefs.sharpening / 10.0f).roundToInt()
                value.text = if (progress == 0) getString(R.string.cas_off) else getString(R.string.cas_strength, progress * 10)
                setOnSeekBarChangeListener(SeekBarListener(value, this@SettingsActivity, 6))
            }
        }
        bindSwitch(R.id.prewarmShaders, prefs.prefs.getBoolean("prewarmAllShaders", false), PrefCallback(this, 9))

        bindSwitch(R.id.asyncPipelines, prefs.prefs.getBoolean("asyncPipelines", true), PrefCallback(this, 19))

        bindSwitch(R.id.persistPipelines, prefs.prefs.getBoolean("persistPipelineCache", false), PrefCallback(this, 28))

        if (isFullBuild) {
            findViewById<TextView>(R.id.botCountValue).let { value ->
                findViewById<SeekBar>(R.id.botCount).apply {
                    // Progress 0 is shown with the automatic bot-count text through formatCount.
                    max = Prefs.maxBotCount
                    progress = prefs.botCount
                    value.text = formatCount(progress)
                    setOnSeekBarChangeListener(SeekBarListener(value, this@SettingsActivity, 7))
                }
            }
            val skillTiers = resources.getStringArray(R.array.bot_skill_tiers)
            findViewById<TextView>(R.id.botSkillValue).let { value ->
                findViewById<SeekBar>(R.id.botSkill).apply {
                    max = skillTiers.lastIndex
                    // max is set on the line before, so the clamped progress indexes skillTiers
                    // within range.
                    progress = prefs.botSkill
                    value.text = getString(R.string.bot_skill_value, skillTiers[progress])
                    setOnSeekBarChangeListener(LabelSeekBarListener(value, this@SettingsActivity, skillTiers, 4))
                }
            }
            bindSwitch(R.id.botsAgainstPlayers, prefs.prefs.getBoolean("botsAgainstPlayers", false), PrefCallback(this, 29))
        }

        bindSwitch(R.id.unlockEverything, prefs.prefs.getBoolean("unlockAllItems", true), SettingsCallback(this, 1))

        if (isFullBuild && (BuildFlavor.isLiveEnabled)) {
            findViewById<View>(R.id.liveSection).visibility = View.VISIBLE
            findViewById<Button>(R.id.openFreeroam).setOnClickListener(ButtonAction(this, 6))
            // A stored value that is not one of the steps falls back to the default.
            val gravity = prefs.prefs.getInt("matchGravity", 800)
            // A stored gravity that is not among the steps, such as 750, is replaced by 800 before
            // binding.
            bindArraySeekBar(R.id.matchGravityValue, R.id.matchGravity, R.string.match_gravity_value,
                Prefs.textureBudgets, 800, if (gravity in Prefs.textureBudgets) gravity else 800, SettingsCallback(this, 2))
            val speed = prefs.prefs.getInt("matchSpeed", 100)
            bindArraySeekBar(R.id.matchSpeedValue, R.id.matchSpeed, R.string.match_speed_value,
                Prefs.percentSteps, 100, if (speed in Prefs.percentSteps) speed else 100, SettingsCallback(this, 3))
            val jump = prefs.prefs.getInt("matchJump", 39)
            bindArraySeekBar(R.id.matchJumpValue, R.id.matchJump, R.string.match_jump_value,
                Prefs.fpsSteps, 39, if (jump in Prefs.fpsSteps) jump else 39, PrefCallback(this, 6))
            bindSwitch(R.id.matchUnlimitedSprint, prefs.prefs.getBoolean("matchUnlimitedSprint", false), PrefCallback(this, 15))
            bindSwitch(R.id.matchFallDamage, prefs.prefs.getBoolean("matchFallDamage", true), PrefCallback(this, 25))
            bindSwitch(R.id.mapVote, prefs.prefs.getBoolean("mapVote", false), SettingsCallback(this, 0))
        }

        findViewById<TextView>(R.id.fovValue).let { value ->
            findViewById<SeekBar>(R.id.fov).apply {
                max = 45
                // A stored 90 gives progress 25 and is shown as 90. Values below 65 or above 110
                // are clamped to the ends.
                progress = (prefs.fov - 65).coerceIn(0, 45)
                value.text = getString(R.string.fov_value, progress + 65)
                setOnSeekBarChangeListener(SeekBarListener(value, this@SettingsActivity, 4))
            }
        }

        bindSwitch(R.id.showStats, prefs.prefs.getBoolean("showStats", true), SettingsCallback(this, 9))
        bindSwitch(R.id.fillScreen, prefs.prefs.getBoolean("fillScreen", false), SettingsCallback(this, 10))

        findViewById<TextView>(R.id.budgetWarnValue).let { value ->
            findViewById<SeekBar>(R.id.budgetWarn).apply {
                max = 15
                // Zero or less means off. Otherwise the megabytes are divided by 128 and clamped
                // to 1 to 15: 512 gives 4 (shown as 512), 100 gives 0 raised to 1 (shown as 128),
                // and 5000 gives 15 (shown as 1920).
                progress = if (prefs.textureBudgetMB <= 0) 0 else (prefs.textureBudgetMB / 128).coerceIn(1, 15)
                value.text = formatBufferSize(progress)
                setOnSeekBarChangeListener(SeekBarListener(value, this@SettingsActivity, 5))
            }
        }

        bindSwitch(R.id.soundToggle, prefs.prefs.getBoolean("audio", true), SettingsCallback(this, 12))

        // One radio button per voice language, after a first "none" entry with an empty tag.
        if (BuildFlavor.showVoiceSection) {
            findViewById<View>(R.id.voiceLangBlock).visibility = View.VISIBLE
            val group = findViewById<RadioGroup>(R.id.voiceLang)
            // Index 0 of options is the empty tag, so its button is added first.
            val options = listOf("" to getString(R.string.voice_lang_subtitles)) +
                VoiceLocales.voiceTags.map { it to VoiceLocales.voiceDisplayName(it) }
            var current = prefs.prefs.getString("voiceLanguage", "") ?: ""
            // A stored tag that is no longer offered is treated as empty, so the first button is
            // checked.
            if (current !in VoiceLocales.voiceTags) current = ""
            options.forEach { (tag, label) ->
                val button = RadioButton(this)
                // The buttons are built in code, so they get generated IDs; RadioGroup.check needs
                // an ID.
                button.id = View.generateViewId()
                button.text = label
                button.setTextColor(0xFFE4E9EE.toInt())
                button.tag = tag
                group.addView(button)
                // Checked before the listener is attached below, so the initial choice does not
                // reach RadioChoiceListener.
                if (tag == current) group.check(button.id)
                if (tag.isEmpty()) defaultLanguageId = button.id
            }
            voiceGroup = group
            group.setOnCheckedChangeListener(RadioChoiceListener(group, this, 1))
        }

        bindSwitch(R.id.touchControls, prefs.prefs.getBoolean("touchControls", true), SettingsCallback(this, 13))
        bindSwitch(R.id.gamepadToggle, prefs.prefs.getBoolean("gamepad", true), PrefCallback(this, 0))

        bindSwitch(R.id.lanAccept, prefs.prefs.getBoolean("lanAccept", false), PrefCallback(this, 2))

        findViewById<EditText>(R.id.lanIface).let { field ->
            field.setText(prefs.prefs.getString("lanIface", "") ?: "")
            field.addTextChangedListener(PrefTextWatcher(this, 0))
        }

        if (InstallPrefs.GAME_ID != null) {
            findViewById<View>(R.id.optOutSection).visibility = View.VISIBLE
            findViewById<TextView>(R.id.optOutNote).text =
                getString(R.string.opt_out_note, InstallPrefs.PRIVACY_URL)
            val toggle = findViewById<SwitchCompat>(R.id.optOutToggle)
            // The switch itself is also handed to its callback, together with the activity.
            bindSwitch(R.id.optOutToggle, InstallPrefs.isAllowed(this), CapturingCallback(this, toggle, 1))
            findViewById<Button>(R.id.optOutOpen).setOnClickListener(ButtonAction(this, 0))
            findViewById<Button>(R.id.optOutForget).setOnClickListener(ButtonAction(this, 1))
        }

        findViewById<EditText>(R.id.playerName).let { field ->
            field.setText(prefs.playerName)
            field.hint = prefs.defaultNameSupplier.getValue() as String
            field.addTextChangedListener(PrefTextWatcher(this, 1))
        }

        if (BuildFlavor.MULTIPLAYER.isEnabled()) {
            findViewById<View>(R.id.multiplayerBlock).visibility = View.VISIBLE
            // prefs.networkMode must be one of these three keys, because getValue throws for any
            // other value.
            val networkButtons = mapOf("online" to R.id.modeOnline, "lan" to R.id.modeLan, "off" to R.id.modeOff)
            val networkGroup = findViewById<RadioGroup>(R.id.networkMode)
            // Checked before the listener is attached, so restoring the stored mode does not fire
            // it.
            networkGroup.check(networkButtons.getValue(prefs.networkMode))
            networkGroup.setOnCheckedChangeListener(RadioChoiceListener(networkButtons, this@SettingsActivity, 0))
            findViewById<EditText>(R.id.relayAddress).let { field ->
                field.setText(prefs.prefs.getString("relayAddress", "relay.example:3074") ?: "relay.example:3074")
                field.addTextChangedListener(PrefTextWatcher(this, 2))
            }
            if (BuildFlavor.isLiveEnabled) {
                findViewById<View>(R.id.portForwardNote).visibility = View.VISIBLE
                bindSwitch(R.id.liveSignIn, prefs.prefs.getBoolean("liveSignIn", false), PrefCallback(this, 3))
                findViewById<View>(R.id.voiceBlock).visibility = View.VISIBLE
                // Voice chat only shows as on while the microphone permission is still granted.
                bindSwitch(R.id.voiceChat,
                    prefs.prefs.getBoolean("voiceChat", false)
                        && checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED,
                    PrefCallback(this, 4))
                bindSwitch(R.id.voicePushToTalk, prefs.prefs.getBoolean("voicePushToTalk", true), PrefCallback(this, 5))
            }
        }

        bindSwitch(R.id.haptics, prefs.prefs.getBoolean("vibration", true), PrefCallback(this, 7))
        bindSwitch(R.id.invertYaw, prefs.prefs.getBoolean("lookInvertX", false), PrefCallback(this, 8))
        // Falls back to the older combined invert key until the vertical one has been saved.
        bindSwitch(R.id.invertPitch, run {
            val p = prefs.prefs; if (p.contains("lookInvertY")) p.getBoolean("lookInvertY", false) else p.getBoolean("lookInvert", false)
        }, PrefCallback(this, 10))
        bindSwitch(R.id.padInvertX, prefs.prefs.getBoolean("padInvertX", false), PrefCallback(this, 11))
        run {
            val displayMetrics = resources.displayMetrics
            val longEdgePx = maxOf(displayMetrics.widthPixels, displayMetrics.heightPixels)
            // Sensitivity uses whole steps from 3 to 40, so there are 37 slider steps. A stored
            // 13.0 gives progress 13 − 3 = 10.
            val minSens = 3.0f.roundToInt()
            val lookRange = 40.0f.roundToInt() - minSens
            val lookStored = prefs.prefs.getFloat("touchLookDegreesPerCm", 13.0f)
            // The screen's long edge in pixels and the display metrics go to the label formatter,
            // while the change callback gets only the minimum.
            bindSeekBar(R.id.touchLookSens, R.id.touchLookSensValue, lookRange,
                lookStored.roundToInt() - minSens,
                LookSensitivityLabel(minSens, this, longEdgePx, displayMetrics),
                LookSensitivityChange(this, minSens))
        }
        // Scales are stored as floats and shown in 5% steps from 25%.
        bindSeekBar(R.id.touchLookVert, R.id.touchLookVertVal, 35,
            ((prefs.prefs.getFloat("touchLookVertical", 1.0f) * 100.0f).roundToInt() - 25) / 5, PrefCallback(this, 12), PrefCallback(this, 13))
        // A stored 1.0 gives 100 − 25 = 75, and 75 / 5 = 15. The top step, 35, corresponds to 25 +
        // 175 = 200%.
        bindSeekBar(R.id.touchLookAim, R.id.touchLookAimVal, 35,
            ((prefs.prefs.getFloat("touchLookAiming", 1.0f) * 100.0f).roundToInt() - 25) / 5, PrefCallback(this, 14), PrefCallback(this, 16))
        bindSwitch(R.id.tapToFire, prefs.prefs.getBoolean("tapToFire", false), PrefCallback(this, 17))
        bindSwitch(R.id.aimWhenFiring, prefs.prefs.getBoolean("aimWhenFiring", false), PrefCallback(this, 18))
        // The stored delay is shown in steps of 50: 250 gives step 5, and the top step, 10,
        // corresponds to 500.
        bindSeekBar(R.id.aimWhenFiringDelaySeek, R.id.aimWhenFiringDelayValue, 10, prefs.aimWhenFiringDelay / 50, PrefCallback(this, 20), PrefCallback(this, 21))
        bindSwitch(R.id.floatingStick, prefs.prefs.getBoolean("floatingStick", false), PrefCallback(this, 22))
        bindSwitch(R.id.autoSprint, prefs.prefs.getBoolean("autoSprint", false), PrefCallback(this, 23))

        // Gyro rows are hidden when the device has no game rotation vector sensor.
        run {
            val sensorManager = getSystemService("sensor") as SensorManager
            val gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)
            (getSystemService("display") as DisplayManager).getDisplay(0)
            if (gyroSensor == null) {
                listOf(R.id.gyroPitch, R.id.gyroPitchValue, R.id.gyroSens, R.id.gyroSensValue)
                    .forEach { findViewById<View>(it).visibility = View.GONE }
                findViewById<TextView>(R.id.gyroNote).setText(R.string.gyro_unsupported)
            } else {
                val axisLabels = resources.getStringArray(R.array.gyro_axis_labels)
                // The stored gyro mode is the index into axisLabels; bindSeekBar clamps it to the
                // array's range.
                bindSeekBar(R.id.gyroPitch, R.id.gyroPitchValue, axisLabels.lastIndex, prefs.gyroMode, CapturingCallback(this, axisLabels, 2), PrefCallback(this, 24))
                // The progress is sensitivity × 4 − 1: 1.0 gives 3, 0.25 gives 0, and the top step
                // 15 corresponds to 4.0.
                bindSeekBar(R.id.gyroSens, R.id.gyroSensValue, 15, (prefs.prefs.getFloat("gyroSensitivity", 1.0f) * 4.0f).roundToInt() - 1, PrefCallback(this, 26), PrefCallback(this, 27))
            }
        }

        updateFolderSummary()
        findViewById<Button>(R.id.folderChange).setOnClickListener(ButtonAction(this, 2))

        findViewById<Button>(R.id.manageInstall).setOnClickListener(ButtonAction(this, 3))

        if (ExecutableExporter.enabled) {
            findViewById<View>(R.id.exportBlock).visibility = View.VISIBLE
            findViewById<Button>(R.id.exportDownload).apply {
                visibility = View.VISIBLE
                setOnClickListener(ButtonAction(this@SettingsActivity, 4))
            }
        }

        if (KitBuilder.isSupported(this)) {
            // Battery floors by slider step. A stored value missing from the list gives index −1,
            // raised to step 0, which is the floor 1000.
            val floors = intArrayOf(1000, 101, 80, 50, 30, 15, 0)
            val batteryValue = findViewById<TextView>(R.id.updateCodeBatteryValue)
            val batteryBar = findViewById<SeekBar>(R.id.updateCodeBattery)
            val batteryLabel = findViewById<TextView>(R.id.updateCodeBatteryLabel)
            for (view in listOf<View>(batteryValue, batteryBar, batteryLabel)) {
                view.visibility = View.VISIBLE
            }
            batteryBar.max = 6
            batteryBar.progress = floors.indexOf(prefs.prefs.getInt("updateCodeBattery", 30)).coerceAtLeast(0)
            setBatteryLabel(batteryValue, this, floors[batteryBar.progress])
            batteryBar.setOnSeekBarChangeListener(ValueSeekBarListener(floors, this, batteryValue))
        }

        val installSpaceValue = findViewById<TextView>(R.id.installSpaceValue)
        // The label shows the scanning placeholder until the background scan updates it.
        updateStorageUsage(installSpaceValue)
        findViewById<Button>(R.id.wipeInstall).setOnClickListener(StorageButtonListener(this, installSpaceValue))
        // The same listener class is built with its arguments in the opposite order for the second
        // button, which is what tells the two buttons apart.
        findViewById<Button>(R.id.wipeAll).setOnClickListener(StorageButtonListener(installSpaceValue, this))
        findViewById<Button>(R.id.importBackup).setOnClickListener(ButtonAction(this, 5))
    }

    override fun onResume() {
        super.onResume()
        // Both run again on every return to the screen, so preferences changed while the activity
        // was paused are shown.
        updateFolderSummary()
        refreshAllSettings()
    }

    fun refreshRadioGroup() {
        suppressListeners = true
        // prefs.graphicsPreset indexes radioIds directly, so it must be 0 to 5.
        findViewById<RadioGroup>(R.id.graphicsPresetGroup).check(radioIds[prefs.graphicsPreset])
        suppressListeners = false
    }

    fun refreshPipelineSlider() {
        pipelineNames = prefs.fpsChoices
        val bar = findViewById<SeekBar>(R.id.pipeline)
        // One step per choice plus step 0 for automatic: two choices give max 2.
        bar.max = pipelineNames.size
        // Step 0 is the automatic choice; the named pipelines follow from step 1.
        bar.progress = if (prefs.isAutoFps) 0 else pipelineNames.indexOf(prefs.fpsLimit) + 1
        // With choices [30, 60] and a limit of 60, the progress is 2. A limit that is not in the
        // list gives −1 + 1 = 0 and is shown as automatic.
        findViewById<TextView>(R.id.pipelineValue).text = formatPipelineLabel(bar.progress)
    }

    fun refreshAllSettings() {
        refreshRadioGroup()
        findViewById<TextView>(R.id.resolutionValue).let { value ->
            findViewById<SeekBar>(R.id.resolution).apply {
                // A scale of 0.7 gives 70 − 35 = 35, shown as 70. The result is clamped to the
                // slider's 0 to 65.
                progress = (prefs.resolutionScale * 100.0f - 35.0f).roundToInt().coerceIn(0, 65)
                value.text = getString(R.string.resolution_value, progress + 35)
            }
        }

        refreshPipelineSlider()

        val qualityLabels = resources.getStringArray(R.array.bot_difficulties)
        findViewById<TextView>(R.id.difficultyValue).let { value ->
            findViewById<SeekBar>(R.id.difficulty).apply {
                // The SeekBar clamps this to the max set in onCreate, so the label index below
                // stays within qualityLabels.
                progress = prefs.sunShadows
                value.text = getString(R.string.difficulty_value, qualityLabels[progress])
            }
        }
        findViewById<TextView>(R.id.blockDifficultyValue).let { value ->
            findViewById<SeekBar>(R.id.blockDifficulty).apply {
                progress = prefs.smallGpuMode
                value.text = getString(R.string.block_difficulty_value, qualityLabels[progress])
            }
        }

        findViewById<TextView>(R.id.dofValue).let { value ->
            findViewById<SeekBar>(R.id.dof).apply {
                progress = if (prefs.isDepthOfField) 1 else 0
                value.text = getString(R.string.dof_value, getString(if (prefs.isDepthOfField) R.string.option_on else R.string.option_off))
            }
        }
        findViewById<TextView>(R.id.renderScaleValue).let { value ->
            findViewById<SeekBar>(R.id.renderScale).apply {
                progress = (prefs.renderScale - 1).coerceIn(0, 2)
                value.text = getString(R.string.render_scale_value, progress + 1)
            }
        }
        findViewById<TextView>(R.id.sceneModeValue).let { value ->
            findViewById<SeekBar>(R.id.sceneMode).apply {
                progress = prefs.sceneMode
                value.text = getString(R.string.scene_mode_value,
                    resources.getStringArray(R.array.scene_mode_labels)[progress])
            }
        }

        // Driver rows: an empty path means the system driver.
        val drivers = DriverInstaller(this)
        val bundled = DriverInstaller.loadBundledDriver(prefs)
        val driverPath = prefs.driverDirectory
        findViewById<View>(R.id.driverBundled).visibility = if (bundled != null) View.VISIBLE else View.GONE
        val driverValue = findViewById<TextView>(R.id.driverValue)
        // An installed driver whose directory matches the path shows its name. Otherwise the last
        // segment of the path is shown.
        val driverName = if (driverPath.isNotEmpty()) {
            val match = drivers.listInstalledDrivers().firstOrNull { it.directory.absolutePath == driverPath }
            if (match != null) match.name else File(driverPath).name
        } else {
            getString(R.string.driver_default)
        }
        driverValue.text = getString(R.string.driver_value, driverName)
        // The flag is raised around the check calls so they are marked as programmatic while they
        // run.
        suppressListeners = true
        val driverGroup = findViewById<RadioGroup>(R.id.driverGroup)
        // An empty path checks the system button, and a path equal to the bundled driver's
        // directory checks that button. Any other driver has no button of its own, so nothing is
        // checked.
        when {
            driverPath.isEmpty() -> driverGroup.check(R.id.driverSystem)
            driverPath == bundled?.directory?.absolutePath -> driverGroup.check(R.id.driverBundled)
            else -> driverGroup.clearCheck()
        }
        suppressListeners = false
    }

    /**
     * Clamps current into 0..maxValue before showing it. The label is therefore computed from the
     * clamped progress: current 50 with max 35 shows label(35). The listener gets the same label
     * function and onChange.
     */
    fun bindSeekBar(barId: Int, valueId: Int, maxValue: Int, current: Int, label: (Int) -> CharSequence, onChange: (Int) -> Unit) {
        val value = findViewById<TextView>(valueId)
        val bar = findViewById<SeekBar>(barId)
        bar.max = maxValue
        bar.progress = current.coerceIn(0, maxValue)
        value.text = label(bar.progress)
        bar.setOnSeekBarChangeListener(ValueSeekBarListener(value, label, onChange))
    }

    fun bindSwitch(id: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
        val control = findViewById<SwitchCompat>(id)
        // The base is the switch's layout text, read before setSwitchLabel rewrites it. Binding
        // the same switch twice would take the two-line label as its base.
        val base = control.text.toString()
        control.isChecked = checked
        setSwitchLabel(this, base, control, checked)
        control.setOnCheckedChangeListener(SwitchChangeListener(onChange, this, base, control))
    }

    /**
     * 0 shows the off text; n shows n × 128, so 4 shows 512.
     */
    fun formatBufferSize(value: Int): String = if (value == 0) getString(R.string.value_off) else getString(R.string.texture_budget_value, value * 128)

    /** Resets the voice-language choice to the default and shows [error], if any. */
    fun revertVoiceLanguage(error: String?) {
        // The listener is detached while the default is checked, since RadioGroup.check would report
        // the language again and start its install; the default is stored here. With no voice
        // section, voiceGroup is null and nothing happens.
        voiceGroup?.let { group ->
            group.setOnCheckedChangeListener(null)
            group.check(defaultLanguageId)
            group.setOnCheckedChangeListener(RadioChoiceListener(group, this, 1))
            prefs.prefs.edit().putString("voiceLanguage", "").apply()
        }
        if (error == null) return
        AlertDialog.Builder(this)
            .setTitle(R.string.voice_pack_title)
            .setMessage(getString(R.string.voice_pack_failed, error))
            .setPositiveButton(R.string.dialog_ok, null)
            .show()
    }

    fun formatCount(value: Int): String = if (value == 0) getString(R.string.bot_count_auto) else getString(R.string.bot_count_value, value)

    fun installVoicePack(language: String) {
        // Without the native library the choice is reverted at once and the missing-library
        // message is shown; no dialog or thread starts.
        if (!NativeBridge.isLoaded()) {
            revertVoiceLanguage(getString(R.string.voice_native_missing))
            return
        }
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.voice_pack_title)
        builder.setMessage(getString(R.string.voice_pack_progress, BuildSettings.languageLabel(this, language)))
        builder.setCancelable(false)
        val dialog = builder.show()
        // The game directory is read here on the UI thread and passed to the worker together with
        // the non-cancellable dialog.
        val gameDirectory = prefs.gameDirectory
        thread(name = "voice-folders", block = VoiceFolderTask(this, language, gameDirectory, dialog))
    }

    fun updateFolderSummary() {
        val summary = findViewById<TextView>(R.id.folderSummary)
        val images = listOf(prefs.discImage, prefs.installDiscImage).filter { it.isNotEmpty() }
        // With no game directory, the summary says so. With no disc images, it shows the extracted
        // folder. Otherwise it lists each non-empty image, one per line, before the directory.
        summary.text = when {
            prefs.gameDirectory.isEmpty() -> getString(R.string.folder_summary_none)
            images.isEmpty() -> getString(R.string.folder_summary_extracted, prefs.gameDirectory)
            else -> getString(R.string.folder_summary_combined, images.joinToString("\n", transform = SettingsCallback(this, 8)), prefs.gameDirectory)
        }
    }

    /**
     * 0 shows automatic with the first available limit; n shows pipelineNames[n − 1], so the list
     * must hold at least n entries.
     */
    fun formatPipelineLabel(value: Int): String = if (value == 0) getString(R.string.pipeline_value_auto, prefs.availableFpsLimits.first()) else getString(R.string.pipeline_value, pipelineNames[value - 1])

    fun bindArraySeekBar(valueId: Int, barId: Int, labelRes: Int, values: IntArray, defaultValue: Int, current: Int, onChange: (Int) -> Unit) {
        val value = findViewById<TextView>(valueId)
        val bar = findViewById<SeekBar>(barId)
        // One slider step per array entry; a current value missing from the array starts at step
        // 0.
        bar.max = values.size - 1
        val index = values.indexOf(current)
        bar.progress = if (index < 0) 0 else index
        // The label is computed from the array value at the chosen step, not from current. It gets
        // the default marker when that value equals defaultValue.
        setStepLabel(this, labelRes, value, defaultValue, values[bar.progress])
        bar.setOnSeekBarChangeListener(StepSeekBarListener(values, onChange, this, labelRes, value, defaultValue))
    }

    fun selectTab(index: Int) {
        val tabScroll = findViewById<View>(R.id.tabScroll)
        val selected = tabButtons[index] as Button
        // Queued with post, so the task runs on the UI thread after the work in progress instead
        // of during this call.
        tabScroll.post(DispatchTask(selected, 10, tabScroll))
        // Showing a tab also hides the loading panel and disables the back callback, ending any
        // loading state.
        tabPanels.forEachIndexed { i, panel -> panel.visibility = if (i == index) View.VISIBLE else View.GONE }
        findViewById<View>(R.id.panelLoading).visibility = View.GONE
        backCallback.isEnabled = false
        tabButtons.forEachIndexed { i, view ->
            val button = view as Button
            // The active tab gets the active background and dark text; every other tab gets a
            // transparent background and light text.
            if (i == index) { button.setBackgroundResource(R.drawable.tab_active); button.setTextColor(0xFF141417.toInt()) }
            else { button.setBackgroundColor(Color.TRANSPARENT); button.setTextColor(0xFFE8EAED.toInt()) }
        }
    }

    /** Starts the storage scan off the UI thread; the label shows a placeholder until it finishes. */
    fun updateStorageUsage(display: TextView) {
        display.text = getString(R.string.storage_scanning)
        // The scan runs on a plain new thread; DispatchTask receives the label so the result can
        // be shown there.
        Thread(DispatchTask(this, 11, display)).start()
    }

    companion object {
        const val DEFAULT_TAB = 0

        /** Shows the switch name with its on/off state on a smaller, coloured second line. */
        @JvmStatic
        fun setSwitchLabel(activity: SettingsActivity, base: String, control: SwitchCompat, on: Boolean) {
            // The state line follows the name after a newline, is shrunk to 0.8 size and is
            // coloured differently for on and off.
            val state = activity.getString(if (on) R.string.option_on else R.string.option_off)
            val label = SpannableString(base + "\n" + state)
            val stateStart = base.length + 1
            label.setSpan(RelativeSizeSpan(0.8f), stateStart, label.length, 0)
            label.setSpan(ForegroundColorSpan(if (on) 0xFFFF7A1A.toInt() else 0xFF7D8792.toInt()), stateStart, label.length, 0)
            control.text = label
        }

        /** Formats a stepped value, marking it when it equals the default. */
        @JvmStatic
        fun setStepLabel(activity: SettingsActivity, labelRes: Int, view: TextView, defaultValue: Int, value: Int) {
            val text = activity.getString(labelRes, value)
            // With a default of 800, a value of 800 is wrapped in the default-marker string and
            // any other value is shown plain.
            view.text = if (value == defaultValue) activity.getString(R.string.value_default, text) else text
        }

        @JvmStatic
        fun setBatteryLabel(view: TextView, activity: SettingsActivity, floor: Int) {
            // Three floors have their own texts (0, 101 and 1000); any other floor is shown as a
            // percentage.
            view.text = when (floor) {
                0 -> activity.getString(R.string.battery_label_off)
                101 -> activity.getString(R.string.battery_label_full)
                1000 -> activity.getString(R.string.battery_label_charging)
                else -> activity.getString(R.string.battery_label_percent, floor)
            }
        }

        /** Size of a file, or the summed size of the files walked under a directory. */
        @JvmStatic
        fun sizeOf(file: File): Long {
            var size = 0L
            // Any Throwable leaves size at 0. Even a walk that fails after summing some entries
            // reports 0, because total is copied into size only after the loop finishes.
            try {
                if (file.isFile) {
                    size = file.length()
                } else {
                    var total = 0L
                    for (entry in file.walkTopDown().filter(WalkFilter(24))) {
                        total += entry.length()
                    }
                    size = total
                }
            } catch (e: Throwable) {
                // A failed read reports 0.
            }
            return size
        }
    }
}
