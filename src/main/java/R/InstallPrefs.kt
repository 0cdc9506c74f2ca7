/*
 * Manages opt-in performance telemetry. A consent dialog stores a choice in the "perf" shared
 * preferences, and isAllowed reads it back to gate uploads. Pending reports are tab-separated
 * lines in perf/queue.txt. flushUploadQueue posts them oldest-first while holding LOCK, rewrites
 * the queue after each handled entry and logs successes to sent.txt. checkHealth probes the same
 * endpoint and caches the answer for a day, and getInstallId supplies a random id that changes
 * each UTC month. Declining consent deletes the queued files under the same LOCK, so it cannot
 * interleave with a flush.
 */
package R

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.text.util.Linkify
import android.widget.ScrollView
import android.widget.TextView
import com.mw2.recomp.R
import java.io.File
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Opt-in perf telemetry: consent prompt, local upload queue and the HTTPS uploader
 * for this flavor's endpoint.
 */
object InstallPrefs {
  /**
   * This flavor's game id, used as the telemetry namespace.
   */
  @JvmField
  val GAME_ID: String? = when {
    // The checks run in order, so the first true ConfigFlags flag wins; when none is set the id
    // falls back to "mw2".
    ConfigFlags.isBo3 -> "bo3"
    ConfigFlags.isMw3 -> "mw3"
    ConfigFlags.isCod4 -> "cod4"
    ConfigFlags.isAw -> "aw"
    else -> "mw2"
  }

  /**
   * Privacy policy page for this flavor, linked from the consent dialog.
   */
  @JvmField
  val PRIVACY_URL: String = "https://github.com/example-dev/$GAME_ID-recomp/blob/main/PRIVACY.md"

  /**
   * This shared preferences file holds "choice", "install", "installMonth", "healthAt" and
   * "health"; SessionLogger opens the same name directly.
   */
  private const val PREFS = "perf"
  /**
   * Held during a whole flush and during the deletions on decline, so queue.txt and sent.txt are
   * never rewritten while being deleted.
   */
  @JvmField
  val LOCK = Any()

  /**
   * A weak reference does not keep a finished Activity alive; it starts out empty.
   */
  @JvmField
  var activityRef = WeakReference<Activity>(null)

  /**
   * Consent dialog for perf uploads, linking the privacy policy.
   */
  @JvmStatic
  fun showPrivacyDialog(activity: Activity) {
    // The button callbacks capture the application context rather than the activity.
    val appContext = activity.applicationContext
    DialogBuilder(activity).apply {
      setTitle(R.string.about_privacy)
      val scrollView = buildTextScroll(activity, activity.getString(R.string.privacy_loading, PRIVACY_URL))
      setView(scrollView)
      setPositiveButton(R.string.privacy_agree) { _, _ -> setConsent(appContext, true) }
      setNegativeButton(R.string.privacy_decline) { _, _ -> setConsent(appContext, false) }
      // Cancel leaves the stored choice untouched, while dismissing the dialog by back or an
      // outside tap counts as a decline.
      setNeutralButton(R.string.privacy_cancel) { _, _ -> }
      setOnCancelListener { _ -> setConsent(appContext, false) }
    }.show()
  }

  @JvmStatic
  fun buildTextScroll(activity: Activity, text: String): ScrollView {
    val tv = TextView(activity)
    val density = activity.resources.displayMetrics.density
    // Converts dp to pixels: at density 2.0, pad = 32, top = 16 and side = 48, giving 24dp sides,
    // 8dp top and no bottom padding.
    val pad = (16 * density).toInt()
    val top = pad / 2
    val side = pad + top
    tv.setPadding(side, top, side, 0)
    tv.setTextSize(13f)
    tv.setText(text)
    // Makes the policy URL inside the text tappable.
    Linkify.addLinks(tv, Linkify.WEB_URLS)
    val scroll = ScrollView(activity)
    scroll.addView(tv)
    return scroll
  }

  /** Stores the consent choice (1 = allowed, 2 = declined); declining also drops pending data. */
  @JvmStatic
  fun setConsent(context: Context, allowed: Boolean) {
    // The value 0 is the unset default that isAllowed and SessionLogger both read; apply() writes
    // asynchronously.
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("choice", if (allowed) 1 else 2).apply()
    if (!allowed) {
      synchronized(LOCK) {
        // Removes both the report in progress and the queued reports; sent.txt is kept.
        File(getPerfDir(context), "current.txt").delete()
        File(getPerfDir(context), "queue.txt").delete()
      }
    }
  }

  /**
   * Only an explicit 1 counts; both unset (0) and declined (2) give false.
   */
  @JvmStatic
  fun isAllowed(context: Context): Boolean =
    GAME_ID != null && context.getSharedPreferences(PREFS, 0).getInt("choice", 0) == 1

  /**
   * HTTPS only, fixed endpoint, redirects disabled.
   */
  private fun openPerfConnection(path: String): HttpURLConnection? {
    val url = URL("https://mw3.perf.example/perf$path")
    if (url.protocol != "https") return null
    val connection = url.openConnection() as HttpURLConnection
    connection.connectTimeout = 15_000
    connection.readTimeout = 15_000
    // Redirects are not followed, so a 3xx reaches callers as its own status. flushUploadQueue
    // then stops the run, and checkHealth stores the endpoint as unhealthy.
    connection.instanceFollowRedirects = false
    return connection
  }

  @JvmStatic
  fun getPerfDir(context: Context): File {
    val dir = File(context.filesDir, "perf")
    // Creates the directory if it is missing on every call, so callers can open files in it
    // directly.
    dir.mkdirs()
    return dir
  }

  /** True while the app's ":game" process is running. */
  @JvmStatic
  fun isGameProcessRunning(context: Context): Boolean {
    return try {
      // The game process is recognised by the ":game" suffix on the package name; any failure in
      // the query counts as not running.
      val procs = context.getSystemService(ActivityManager::class.java)?.runningAppProcesses ?: return false
      procs.any { info -> info.processName == context.packageName + ":game" }
    } catch (e: Throwable) {
      false
    }
  }

  /** Anonymous random install id, regenerated each UTC month. */
  @JvmStatic
  fun getInstallId(context: Context, nowMs: Long): String {
    val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    // The month key is formatted in UTC, so the id rolls over at the same instant whatever the
    // device time zone.
    val month = SimpleDateFormat("yyyy-MM", Locale.US).apply {
      timeZone = TimeZone.getTimeZone("UTC")
    }.format(Date(nowMs))
    val existing = prefs.getString("install", null)
    // A stored id is reused only if it was made this month and is exactly 32 lowercase hex
    // characters; anything else is replaced.
    if (existing != null && prefs.getString("installMonth", null) == month && existing.matches("[0-9a-f]{32}".toRegex())) {
      return existing
    }
    val bytes = ByteArray(16)
    SecureRandom().nextBytes(bytes)
    // Each byte, negative ones included, formats as two hex digits, so 16 bytes give the 32
    // characters checked above.
    val id = bytes.joinToString("") { b -> "%02x".format(b) }
    prefs.edit().putString("install", id).putString("installMonth", month).apply()
    return id
  }

  @JvmStatic
  fun buildDeviceInfo(): Map<String, String> {
    val model = "${Build.MANUFACTURER} ${Build.MODEL}"
    val chip = buildString {
      // The SoC fields exist only from Android 12 (S), so older devices report just the board.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) append("${Build.SOC_MANUFACTURER} ${Build.SOC_MODEL}, ")
      append("board ${Build.BOARD}")
    }
    return mapOf<String, String>(
      "model" to model,
      "chip" to chip,
      "android" to Build.VERSION.RELEASE,
      "app" to "0.1.3 (96cfee3)",
    )
  }

  @JvmStatic
  fun readUploadQueue(context: Context): List<String> = try {
    // Blank lines are skipped; a missing or unreadable file yields an empty list instead of an
    // error.
    File(getPerfDir(context), "queue.txt").readLines().filter { entry -> !entry.isBlank() }
  } catch (e: Throwable) {
    emptyList()
  }

  /**
   * Uploads queued entries oldest-first. Entries older than 30 days or rejected with a
   * 4xx (other than 429) are dropped; any other failure stops the run. Returns true when
   * nothing is left queued or telemetry isn't allowed.
   */
  @JvmStatic
  fun flushUploadQueue(context: Context): Boolean {
    val now = System.currentTimeMillis()
    var allSent = true
    synchronized(LOCK) {
      if (isAllowed(context)) {
        val raw = readUploadQueue(context)
        val entries = mutableListOf<String>()
        raw.forEach { entry ->
          val stamp = entry.substringBefore('\t').toLongOrNull()
          // The stamp before the tab is a day count since the epoch. With today = 20000, stamps
          // from 19971 up are kept and 19970 or older are dropped. A line without a numeric stamp
          // counts as 0 and is dropped.
          if ((stamp ?: 0L) > (now / 86_400_000L) - 30) {
            entries.add(entry)
          }
        }
        val valid = ArrayList(entries)
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(now))
        while (valid.isNotEmpty()) {
          val head = valid.first()
          // The body is everything after the first tab, or the whole line if it has no tab.
          val body = head.substringAfter('\t', head)
          var code = 0
          try {
            val connection = openPerfConnection("")
            if (connection != null) {
              connection.requestMethod = "POST"
              connection.doOutput = true
              connection.setRequestProperty("Content-Type", "application/json")
              connection.outputStream.use { stream -> stream.write(body.toByteArray(Charsets.UTF_8)) }
              code = connection.responseCode
            }
          } catch (e: Throwable) {
            code = 0
          }
          when {
            code == 200 -> {
              val sentIds = try {
                File(getPerfDir(context), "sent.txt").readLines()
              } catch (e: Throwable) {
                emptyList()
              }
              // Appends the body with a local-date prefix and keeps only the last 50 lines.
              File(getPerfDir(context), "sent.txt").writeText((sentIds + "$day\t$body").takeLast(50).joinToString("\n"))
            }
            // A 4xx other than 429 discards the entry as if it were sent. A 429, 5xx, redirect or
            // network failure (code 0) breaks out, leaving this entry and all later ones queued.
            code in 400 until 500 && code != 429 -> Unit
            else -> break
          }
          valid.removeAt(0)
          // The queue file is rewritten after every handled entry, so an interrupted run re-sends
          // at most the entry that was in flight.
          File(getPerfDir(context), "queue.txt").writeText(valid.joinToString("\n"))
        }
        // allSent starts as true, so the method also returns true when telemetry is not allowed.
        allSent = valid.isEmpty()
      }
    }
    return allSent
  }

  /**
   * GET /perf/health, cached for a day unless [force] is set. A failed request is
   * stored as unhealthy.
   */
  @JvmStatic
  @JvmOverloads
  fun checkHealth(context: Context, force: Boolean = false): Boolean {
    val now = System.currentTimeMillis()
    val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    val at = prefs.getLong("healthAt", 0L)
    // A check counts as cached if it ran within the past 24 hours. A stored time in the future
    // makes the difference negative and forces a fresh request.
    if (!force && now - at in 0L until 86_400_000L) {
      return prefs.getBoolean("health", false)
    }
    var current = false
    try {
      val connection = openPerfConnection("/health")
      // Only a 200 counts as healthy; an exception leaves current false, and that result is stored
      // too.
      current = connection != null && connection.responseCode == 200
    } catch (e: Throwable) {
    }
    prefs.edit().putLong("healthAt", now).putBoolean("health", current).apply()
    return current
  }

  /**
   * About dialog: an example run report, formatted and as raw text.
   */
  @JvmStatic
  fun showAbout(activity: Activity, back: () -> Unit) {
    DialogBuilder(activity).apply {
      setTitle(R.string.settings_about_title)
      val sample = RunReport.sampleReport
      // Shows the formatted lines first, then a heading and the same sample as raw text.
      val view = buildTextScroll(activity, RunReport.formatLines(sample) + "\n\n" + activity.getString(R.string.about_report_heading) + "\n" + sample)
      setView(view)
      // back runs on both OK and cancel, so the caller continues either way.
      setPositiveButton(R.string.dialog_ok) { _, _ -> back.invoke() }
      setOnCancelListener { _ -> back.invoke() }
    }.show()
  }
}
