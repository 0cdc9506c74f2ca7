/*
 * Reacts to download-completion broadcasts for two screens, and kind decides what target is cast
 * to. Kind 0 treats target as an InstallActivity and passes a finished package file to its install
 * step. Kind 1 treats target as a MainActivity and opens the downloaded archive in the system
 * viewer. Each branch ignores broadcasts whose id differs from the id the activity stored, then
 * resets that id to -1 so the same download is not handled again. Any other kind does nothing.
 */
package R

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.mw2.recomp.InstallActivity
import com.mw2.recomp.MainActivity
import com.mw2.recomp.R
import java.io.File
import java.io.IOException

internal class DownloadReceiver : BroadcastReceiver {
    override fun onReceive(context: Context?, intent: Intent) {
        when (this.kind) {
            0 -> {
                // If the id extra is missing, it reads as -1.
                val id = intent.getLongExtra("extra_download_id", -1L)
                var b = target as InstallActivity
                if (id == b.downloadId) {
                    b.downloadId = -1L
                    val file = b.downloadFile
                    // downloadFile is cleared before use, and its previous value is passed to
                    // install together with the file found on disk.
                    if (file != null) {
                        b.downloadFile = null
                        b.progress.isIndeterminate = false
                        b.installing = false
                        // The package is looked for in the external files directory, or in
                        // internal storage when external storage is unavailable.
                        val dlFile = File(b.getExternalFilesDir(null)
                            ?: b.filesDir, "tu6.pkg")
                        // A file of 100000 bytes or less counts as a failed download, so only the
                        // failure message is shown.
                        if (dlFile.exists() && dlFile.length() > 100000) {
                            b.install(dlFile, file)
                        } else {
                            b.progressText.text = b.getString(R.string.download_failed,
                                b.getString(R.string.note_otc))
                        }
                    }
                }
            }
            1 -> {
                val id = intent.getLongExtra("extra_download_id", -1L)
                val act = target as MainActivity
                if (id == act.downloadId) {
                    act.downloadId = -1L
                    // runCatching turns both a null Uri (through the IOException) and a failure to
                    // start the viewer into a failed Result; only isFailure is read.
                    val file = runCatching {
                        val dm = act.getSystemService("download") as DownloadManager
                        val uri = dm.getUriForDownloadedFile(id) ?: throw IOException("the download failed")
                        val openIntent = Intent("android.intent.action.VIEW").apply {
                            setDataAndType(uri, "application/vnd.android.package-archive")
                            addFlags(0x10000001)
                        }
                        act.startActivity(openIntent)
                    }
                    // On failure a dialog is shown; its OK button is handled by
                    // DialogButtonListener with code 0, and its Cancel button only dismisses it.
                    if (file.isFailure) {
                        val itt = DialogBuilder(act)
                        itt.setMessage(R.string.apk_installer_not_found)
                        itt.setPositiveButton(R.string.ok, DialogButtonListener(act, 0))
                        itt.setNegativeButton(R.string.cancel, null)
                        itt.show()
                    }
                }
            }
            else -> {
                // Other kinds were androidx's night-mode receiver, merged here by R8; androidx
                // registers its own.
            }
        }
    }

    private val kind: Int
    private val target: Any

    /**
     * kind must match the type of target, because onReceive casts without checking.
     */
    constructor(kind: Int, target: Any) {
        this.kind = kind
        this.target = target
    }
}
