/*
 * Walks a save folder, lets a caller's edit change each matching stats file in memory, and then
 * replaces the file with the edited bytes.
 */
package R

import app.render.PictureCodec
import java.io.File

/** Edits the multiplayer stats files of a save folder (the pause menu's max rank, unlock all, prestige). */
object StatsPatcher {
    /**
     * Runs [edit] (PictureCodec 11-13: the stats bytes and the offset of the stats block, which
     * starts the file) on every stats file under [saves], mpdata and mpdata_*, and writes each
     * back through a .part file. A file too short for the edit is left as it is. Returns how many
     * files were changed.
     */
    @JvmStatic
    fun patchStatsFiles(saves: File, edit: (Any?, Any?) -> Any?): Int {
        var changed = 0
        for (file in saves.walk().filter { PictureCodec(14).invoke(it) == true }) {
            val data = file.readBytes()
            try {
                // edit changes data in place and its return value is ignored. An edit that reaches
                // past the end skips the file before anything is written.
                edit(data, 0)
            } catch (e: IndexOutOfBoundsException) {
                continue
            }
            val part = File(file.path + ".part")
            part.writeBytes(data)
            // Only a successful rename counts toward the result.
            if (part.renameTo(file)) changed++
        }
        return changed
    }
}
