package com.zalrotra.backup

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.zalrotra.utilities.Prefs
import java.io.File
import java.io.IOException

/**
 * Copies of the settings: the one written whenever the settings screen closes stays in the app's
 * own files, apart from the user's named backups, which go to the shared Downloads folder where the
 * restore's document picker finds them; [version] is the settings layout they belong to.
 */
object SharedPreferencesUtils {

    /** The file a named backup of settings [version] is kept in. */
    @JvmStatic
    fun backupFile(context: Context, name: String, version: Int): File =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }, "$name-$version.bak")

    /** The automatic copy made when the settings close. */
    @JvmStatic
    fun backup(context: Context, prefs: Prefs, version: Int): Boolean =
        write(prefs, File(File(context.filesDir, "backups").apply { mkdirs() }, "settings-$version.bak"))

    @JvmStatic
    fun backup(context: Context, prefs: Prefs, name: String, version: Int): Boolean = write(prefs, backupFile(context, name, version))

    /** False where the file can't be made (a name with "/" names a missing folder), as the export reports its own failures. */
    private fun write(prefs: Prefs, file: File): Boolean {
        try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return prefs.exportPrefs(Uri.fromFile(file))
    }

    /** Replaces the settings with the backup at [uri] (a file or content address). */
    @JvmStatic
    fun restore(context: Context, prefs: Prefs, uri: String, version: Int): Boolean = prefs.importPrefs(Uri.parse(uri))
}
