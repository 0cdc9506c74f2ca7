package R

import android.content.Context
import android.os.PowerManager
import com.mw2.recomp.GameActivity

internal class SessionLogger(
  val activity: GameActivity,
  val title: ConfigFlags,
  val prefs: SettingsStore,
) {
  var sampleCount = 0
  val gameId: String? = InstallPrefs.GAME_ID
  /**
   * This is a snapshot taken at construction. A consent change made later is not seen by this
   * instance.
   */
  val telemetryAllowed: Boolean = InstallPrefs.isAllowed(activity)

  // No consent choice made yet
  val consentPending: Boolean =
    gameId != null && activity.getSharedPreferences("perf", 0).getInt("choice", 0) == 0
  val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
  var lastThermalStatus = -1
}
