/*
 * Lets the user share a log or copy it. showShareDialog offers both choices. shareLog writes the
 * text to a cache file, exposes it through FileProvider and opens a send chooser. If the file or
 * Uri cannot be created, it copies the text to the clipboard instead. The game pair provides the
 * short name used in the log file's name.
 */
package R

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import com.mw2.recomp.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogShare {

    /**
     * The first true flag in this order wins, and the last pair is the default when no flag is
     * set.
     */
    @JvmField
    val game: Pair<String, String> = when {
        ConfigFlags.isBo3 -> "bo3" to "BO3 (Black Ops III)"
        ConfigFlags.isAw -> "aw" to "AW (Advanced Warfare)"
        ConfigFlags.isCod4 -> "cod4" to "CoD4 (Call of Duty 4)"
        ConfigFlags.isMw3 -> "mw3" to "MW3 (Modern Warfare 3)"
        else -> "mw2" to "MW2 (Modern Warfare 2)"
    }

    @JvmStatic
    fun Context.getVersionName(): String {
        // Keeps only the text before the first space, so "1.2.3 beta" becomes "1.2.3"; a missing
        // version or a failed lookup gives an empty string.
        return try {
            (packageManager.getPackageInfo(packageName, 0).versionName ?: "").substringBefore(' ')
        } catch (ignored: Exception) {
            ""
        }
    }

    @JvmStatic
    fun Context.copyToClipboard(log: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the last 30000 characters are copied, which keeps the newest part of a long log.
        clipboard.setPrimaryClip(ClipData.newPlainText(
            getString(R.string.log),
            log.takeLast(30_000),
        ))
        Toast.makeText(this, R.string.log_copied, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun Activity.createLogUri(log: String): Uri {
        // The folder is emptied on every call, so it never holds more than the latest shared log.
        val folder = File(cacheDir, "shared-logs").apply {
            deleteRecursively()
            mkdirs()
        }
        val date = SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date())
        val file = File(folder, "${game.first}-log-${getVersionName()}-$date.txt")
        file.writeText(log)
        // The authority must match a FileProvider declared for this app; otherwise getUriForFile
        // throws, and shareLog falls back to the clipboard.
        return FileProvider.getUriForFile(
            this, "$packageName.logs", file)
    }

    @JvmStatic
    fun Activity.shareLog(log: String) {
        val uri = try {
            createLogUri(log)
        } catch (ignored: Exception) {
            (this as Context).copyToClipboard(log)
            return
        }

        Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_SUBJECT, uri.lastPathSegment)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .apply {
                // Setting clipData lets the read-permission grant reach the app the user picks in
                // the chooser.
                clipData = ClipData.newRawUri(uri.lastPathSegment, uri)
                startActivity(Intent.createChooser(this, getString(R.string.share)))
            }
    }

    @JvmStatic
    fun Activity.showShareDialog(log: String) {
        val dialog = DialogBuilder(this)
        dialog.setTitle(R.string.share_log)
        dialog.setItems(arrayOf(getString(R.string.share), getString(R.string.copy_clipboard)),
            ConfirmDialogListener(this, log, 5))
        dialog.setNegativeButton(R.string.cancel, null)
        dialog.show()
    }
}
