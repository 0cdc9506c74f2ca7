/*
 * Bundles per-session telemetry state for the game activity: at construction it captures the
 * flavor id and the consent status, along with a tick counter starting at 0 and a thermal value
 * starting at -1.
 */
package R

import android.content.Context
import android.os.PowerManager
import com.mw2.recomp.GameActivity

internal class SessionLogger(
  @JvmField val activity: GameActivity,
  @JvmField val mode: ConfigFlags,
  @JvmField val settings: SettingsStore,
) {
  @JvmField var ticks = 0
  @JvmField val game: String? = InstallPrefs.GAME_ID
  @JvmField val recording: Boolean = InstallPrefs.isAllowed(activity)

  // No consent choice made yet
  @JvmField val markPlayed: Boolean =
    game != null && activity.getSharedPreferences("perf", 0).getInt("choice", 0) == 0
  @JvmField val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
  @JvmField var thermal = -1
}
