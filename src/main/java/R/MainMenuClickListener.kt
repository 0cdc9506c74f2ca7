/*
 * Turns a click on one of the main menu's buttons into the matching action on the owning
 * MainActivity, picked by the integer code the listener was built with. Most branches first
 * highlight a button through selectButton and put a title and message in the detail area with
 * showDetail, then open a screen, a browser page or a dialog, or start a launch. Dialog choices
 * are passed on to ConfirmDialogListener, SliderChangeListener, PrefToggleListener and
 * DialogButtonListener. Launch and install state is read from SetupState, ConfigFlags, DlcManager
 * and the activity's prefs.
 */
package R

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.mw2.recomp.BuildActivity
import com.mw2.recomp.DlcActivity
import com.mw2.recomp.DriverActivity
import com.mw2.recomp.InstallActivity
import com.mw2.recomp.MainActivity
import com.mw2.recomp.R
import com.mw2.recomp.SettingsActivity

// Handles the main menu buttons; [action] selects which button was pressed.
class MainMenuClickListener(val activity: MainActivity, val action: Int) : android.view.View.OnClickListener {
    /**
     * The clicked view is only read in branches 8, 9, 11, 13 and 14, where it is cast to Button
     * and highlighted itself; the other highlighting branches use a fixed button field of the
     * activity.
     */
    override fun onClick(view: View?) {
        val activity = this.activity
        val action = this.action
        // Codes 0 to 16 each have a branch, and any other value falls through to the update check;
        // codes 10 and 12 do nothing but reset the menu and highlight no button.
        when (action) {
            0 -> {
                activity.selectButton(activity.quitButton)
                // Closes the activity and also removes its task from the recent-apps list.
                activity.finishAndRemoveTask()
            }

            1 -> {
                activity.selectButton(activity.play)
                // When setup is enabled but the install is not ready to launch, the setup flow
                // opens instead and nothing is launched.
                if (SetupState.enabled && !SetupState.isReadyToLaunch(activity)) {
                    activity.openSetup()
                } else {
                    activity.showDetail(activity.getString(R.string.launch_starting), activity.currentStatusText())
                    // The flag is set before onFlavorSelected runs, so it is already in place
                    // during that call.
                    activity.pendingLaunch = true
                    activity.onFlavorSelected(activity.primaryFlavor)
                }
            }

            2 -> {
                activity.selectButton(activity.secondButton)
                val flavor = activity.secondaryFlavor
                if (flavor != null) {
                    // The message is chosen in order: unavailable when ConfigFlags is not
                    // available, otherwise active or inactive from ConfigFlags.active.
                    activity.showDetail(
                        activity.getString(R.string.launch_flavor_title),
                        activity.getString(
                            if (!ConfigFlags.available) R.string.launch_flavor_unavailable
                            else if (ConfigFlags.active) R.string.launch_flavor_active
                            else R.string.launch_flavor_inactive
                        )
                    )
                    activity.onFlavorSelected(flavor)
                } else {
                    // With no secondary flavor, the secondary game is looked up as a pair: its
                    // first element is used as a package name to launch and its second as the
                    // detail title.
                    val pair = activity.secondaryGameAccess()
                    if (pair == null) {
                        // The not-installed message names the multiplayer platform when the
                        // primary flavor is MULTIPLAYER, and the base game otherwise.
                        activity.showDetail(
                            activity.getString(R.string.launch_starting),
                            activity.getString(R.string.launch_not_installed,
                                activity.getString(if (activity.primaryFlavor == ConfigFlags.MULTIPLAYER) R.string.platform_multiplayer else R.string.platform_base_game))
                        )
                    } else {
                        activity.showDetail(pair.second as String, "")
                        // Anything thrown by the launch, including when no launch intent is found
                        // for the package, is caught and dropped, so only the detail text stays
                        // visible.
                        try {
                            activity.startActivity(activity.packageManager.getLaunchIntentForPackage(pair.first as String))
                        } catch (e: Throwable) { }
                    }
                }
            }

            3 -> {
                activity.selectButton(activity.zombiesButton)
                activity.showDetail(
                    activity.getString(R.string.zombies_title),
                    activity.getString(R.string.zombies_message),
                )
                val mode = ConfigFlags.MULTIPLAYER
                // Multiplayer is launched only when it is installed in the configured game
                // directory; otherwise the click only shows the zombies text.
                if (mode.isInstalled(activity.prefs.getGameDirectory())) { activity.launchFlavor(mode, DriverStatus.marker) }
                return
            }

            4 -> {
                activity.selectButton(activity.dlcButton)
                // The message reports whether title updates are supported, and the DLC screen
                // opens in both cases.
                activity.showDetail(
                    activity.getString(R.string.dlc_title),
                    activity.getString(if (DlcManager.titleUpdatesSupported) R.string.mobile_update_ready else R.string.mobile_update_missing),
                )
                activity.startActivity(Intent(activity, DlcActivity::class.java))
                return
            }

            5 -> {
                activity.selectButton(activity.packLevelsButton)
                activity.showDetail(activity.getString(R.string.packlevels_title), activity.getString(R.string.packlevels_message))
                val label_files = DlcManager.listMissions(activity)
                val dialog = DialogBuilder(activity)
                dialog.setTitle(R.string.packlevels_title)
                // Labels keep the order of the mission list, so the index of a picked item is also
                // the index of its entry in the list passed to the listener.
                val labels = label_files.map { (it as LabeledValue).label }.toTypedArray()
                dialog.setItems(labels, ConfirmDialogListener(activity, label_files, 9))
                dialog.setNegativeButton(R.string.label_cancel, null)
                dialog.show()
                return
            }

            6 -> {
                activity.selectButton(activity.botsButton)
                activity.showDetail(activity.getString(R.string.bots_title), activity.getString(R.string.bots_description))
                val dialogView = activity.layoutInflater.inflate(R.layout.dialog_bot_settings, null as ViewGroup?)
                val countText = dialogView.findViewById(R.id.bot_count_value) as TextView
                val countSeek = dialogView.findViewById(R.id.bot_count_slider) as SeekBar
                val skillText = dialogView.findViewById(R.id.bot_skill_value) as TextView
                val skillSeek = dialogView.findViewById(R.id.bot_skill_slider) as SeekBar
                val pvpToggle = dialogView.findViewById(R.id.bot_pvp_toggle) as SwitchCompat
                val skillLevels = activity.getResources().getStringArray(R.array.skill_levels)
                // The maximum is set before the stored value, because SeekBar clamps progress to
                // its current range; a stored count above maxBotCount shows as the maximum.
                countSeek.setMax(SettingsStore.maxBotCount)
                countSeek.setProgress(activity.prefs.getBotCount())
                val botCount = countSeek.getProgress()
                // A count of 0 shows the automatic label instead of a number.
                val countLabel = if (botCount == 0) {
                    activity.getString(R.string.bot_count_auto)
                } else {
                    activity.getString(R.string.bot_count_value, botCount)
                }
                countText.setText(countLabel)
                // Progress runs from 0 to the last index of the skill names; with four names the
                // maximum is 3, and a stored skill of 5 is clamped to 3, so the lookup below stays
                // in bounds.
                skillSeek.setMax(skillLevels.size - 1)
                skillSeek.setProgress(activity.prefs.getBotSkill())
                val skillIndex = skillSeek.getProgress()
                skillText.setText(activity.getString(R.string.bot_skill_value, skillLevels[skillIndex]))
                pvpToggle.setChecked(activity.prefs.getPrefs().getBoolean("botsAgainstPlayers", false))
                // One listener instance serves both sliders and gets both text views, so it can
                // refresh whichever label belongs to the slider that moved.
                val change = SliderChangeListener(countSeek, countText, activity, skillText, skillLevels)
                countSeek.setOnSeekBarChangeListener(change)
                skillSeek.setOnSeekBarChangeListener(change)
                pvpToggle.setOnCheckedChangeListener(PrefToggleListener(activity, 1))
                val dialog = DialogBuilder(activity)
                dialog.setTitle(R.string.bots_title)
                dialog.setView(dialogView)
                dialog.setPositiveButton(R.string.label_close, null)
                // Close only dismisses the dialog; the neutral button hands control to
                // DialogButtonListener.
                dialog.setNeutralButton(R.string.board_open, DialogButtonListener(activity, 2))
                dialog.show()
                return
            }

            7 -> {
                activity.selectButton(activity.repairButton)
                activity.showDetail(activity.getString(R.string.repair_title), activity.getString(R.string.repair_message))
                // The install entry is always first, and the build entry is added only when
                // KitBuilder reports support, so the dialog shows one or two items.
                val pairList = ArrayList<Pair<Int, Class<*>>>(10)
                pairList.add(Pair(R.string.repair_install_files, InstallActivity::class.java))
                if (KitBuilder.isSupported(activity)) {
                    pairList.add(Pair(R.string.repair_build_dlc, BuildActivity::class.java))
                }
                val filter = pairList.filterNotNull()
                val dialog = DialogBuilder(activity)
                dialog.setTitle(R.string.repair_title)
                val labels = mutableListOf<String>()
                // Labels are resolved in list order, so item position 0 is always the install
                // entry and position 1, when present, is the build entry.
                val iterator = filter.listIterator(0)
                while (iterator.hasNext()) {
                    labels.add(activity.getString((iterator.next()).first as Int))
                }
                dialog.setItems(labels.toTypedArray(), ConfirmDialogListener(activity, filter, 8))
                dialog.setNegativeButton(R.string.label_cancel, null)
                dialog.show()
                return
            }

            8 -> {
                activity.selectButton(view as Button)
                activity.showDetail(activity.getString(R.string.driver_title), activity.getString(R.string.driver_message))
                activity.startActivity(Intent(activity, DriverActivity::class.java))
                return
            }

            9 -> {
                activity.selectButton(view as Button)
                activity.showDetail(activity.getString(R.string.settings_title), activity.getString(R.string.settings_description))
                activity.startActivity(Intent(activity, SettingsActivity::class.java))
                return
            }

            10 -> {
                // The only effect of this code is resetting the menu.
                activity.resetMenu()
                return
            }

            11 -> {
                activity.selectButton(view as Button)
                activity.showDetail(activity.getString(R.string.version_info), "")
                // The menu is reset after the highlight and detail text are set, and before the
                // report is shown.
                activity.resetMenu()
                // The report opens with the app name, build and renderer.
                activity.showReport()
                return
            }

            12 -> {
                activity.resetMenu()
                return
            }

            13 -> {
                activity.selectButton(view as Button)
                activity.showDetail(activity.getString(R.string.logs_title), activity.getString(R.string.logs_message))
                val game = LogShare.game
                // The share task is only built here and handed to the share button's listener;
                // this branch does not run it.
                val shareTask = BackgroundTask3(activity, 0)
                // The issue form gets template, game, version and device query parameters; for
                // manufacturer M, model X and release 14 the device value is "M X, Android 14".
                val build = Uri.parse("https://github.com/example-user/bo3-recomp/issues/new").buildUpon()
                    .appendQueryParameter("template", "bug-report.yml")
                    .appendQueryParameter("game", game.second as String)
                    .appendQueryParameter("version", with(LogShare) { activity.getVersionName() })
                    .appendQueryParameter("device", java.lang.StringBuilder().append(Build.MANUFACTURER + " " + Build.MODEL + ", Android ").append(Build.VERSION.RELEASE).toString())
                    .build()
                val dialog = DialogBuilder(activity)
                dialog.setTitle(R.string.logs_title)
                dialog.setMessage(R.string.bug_report_message)
                // The built URI goes to the report button and the share task to the share button,
                // each with its own ConfirmDialogListener code.
                dialog.setPositiveButton(R.string.bug_report_github, ConfirmDialogListener(activity, build, 6))
                dialog.setNeutralButton(R.string.logs_share, ConfirmDialogListener(activity, shareTask, 7))
                dialog.setNegativeButton(R.string.label_cancel, null)
                dialog.show()
            }

            14 -> {
                activity.selectButton(view as Button)
                activity.showDetail(activity.getString(R.string.discussion_title), activity.getString(R.string.discussion_message))
                // Any exception from opening the link, such as no app that can view it, is caught,
                // and the detail text stays shown.
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://recomp.example/discord")))
                } catch (e: Exception) { }
                return
            }

            15 -> {
                activity.selectButton(activity.modsButton)
                activity.showDetail(activity.getString(R.string.mods_title), activity.getString(R.string.mods_message))
                val intent = Intent(activity, SettingsActivity::class.java)
                // The extra carries a tab index into the settings screen, which opens with that
                // value.
                intent.putExtra("mw2.tab", 3)
                activity.startActivity(intent)
                return
            }

            16 -> {
                activity.selectButton(activity.tu6Button)
                // When the title update is installed, the button's own label is changed to the
                // installed text as well; in either case the releases page is opened next.
                if (activity.isTitleUpdateInstalled()) {
                    activity.tu6Button.setText(activity.getString(R.string.title_update_installed_label))
                    activity.showDetail(activity.getString(R.string.title_update_installed_label), activity.getString(R.string.title_update_installed_message))
                } else {
                    activity.showDetail(activity.getString(R.string.tu4_title), activity.getString(R.string.tu4_message))
                }
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/example-user/bo3-recomp/releases")))
                } catch (e: Throwable) { }
                return
            }

            else -> {
                activity.selectButton(activity.updatesButton)
                activity.showDetail(activity.getString(R.string.updates_title), "")
                // The check runs off the UI thread, and as a daemon thread it does not keep the
                // process alive.
                kotlin.concurrent.thread(isDaemon = true, name = "update-check") { BuildJob(activity, true, 2)() }
            }
        }
    }
}
