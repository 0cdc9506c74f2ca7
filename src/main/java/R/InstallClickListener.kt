/*
 * Handles clicks on InstallActivity's controls, and the action number fixed at construction
 * selects the behaviour. Actions 0 and 1 store the install-by-copy preference. Actions 2 and 3
 * launch a document picker or the file browser through the activity's launchers, and 4 starts the
 * install flow. Any other number cancels whatever install, download or copy is under way and then
 * disables the cancel button.
 */
package R

import android.app.DownloadManager
import android.content.Intent
import android.view.View
import com.mw2.recomp.FileBrowserActivity
import com.mw2.recomp.InstallActivity
import com.mw2.recomp.NativeBridge
import R.ConfigFlags as BuildConfig

internal class InstallClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        when (this.action) {
            0 -> {
                activity.prefs.putBoolean("installByCopy", false)
            }
            1 -> {
                activity.prefs.putBoolean("installByCopy", true)
            }
            2 -> {
                val intent = Intent("android.intent.action.OPEN_DOCUMENT")
                intent.addCategory("android.intent.category.OPENABLE")
                intent.type = "*/*"
                // Multiple selection is allowed only when the isAw flag of ConfigFlags, imported
                // here as BuildConfig, is true.
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", BuildConfig.isAw)
                activity.documentLauncher.launch(intent)
            }
            3 -> {
                activity.browserLauncher.launch(Intent(activity, FileBrowserActivity::class.java))
            }
            4 -> {
                activity.startInstallFlow()
            }
            else -> {
                var b = activity
                if (b.installing) {
                    // The native cancel is called only when the native library is loaded, so an
                    // install is never cancelled before the library exists.
                    if (NativeBridge.isLoaded())
                        NativeBridge.nativeCancelInstall()
                }
                // A pending download is removed from the system queue; removal errors are ignored,
                // and the activity's download state is reset either way.
                if (b.downloadId != -1L) {
                    try {
                        val dm = b.getSystemService("download") as DownloadManager
                        dm.remove(b.downloadId)
                    } catch (ignored: Throwable) {
                        // failures while removing the download are ignored
                    }
                    b.downloadId = -1L
                    b.downloadFile = null
                    b.progress.isIndeterminate = false
                }
                // Both the copying flag and the active stream are cleared, with errors from close
                // ignored, whether or not a copy is running.
                b.copying = false
                try {
                    b.activeStream?.close()
                } catch (ignored: Throwable) {
                }
                b.cancel.isEnabled = false
            }
        }
    }

    private val action: Int

    private val activity: InstallActivity

    constructor(activity: InstallActivity, action: Int) {
        this.activity = activity
        this.action = action
    }
}
