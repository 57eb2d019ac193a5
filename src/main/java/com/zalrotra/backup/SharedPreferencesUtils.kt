package com.zalrotra.backup

import android.content.Context
import android.net.Uri
import com.zalrotra.utilities.Prefs
import java.io.File

/**
 * Copies of the settings in the app's files: one is written whenever the settings screen closes
 * ("settings"), others under a name the user gives; [version] is the settings layout they belong to.
 */
object SharedPreferencesUtils {

    /** The file a backup of [name] for settings [version] is kept in. */
    @JvmStatic
    fun backupFile(context: Context, name: String, version: Int): File =
        File(File(context.filesDir, "backups").apply { mkdirs() }, "$name-$version.bak")

    @JvmStatic
    fun backup(context: Context, prefs: Prefs, version: Int): Boolean = backup(context, prefs, "settings", version)

    @JvmStatic
    fun backup(context: Context, prefs: Prefs, name: String, version: Int): Boolean {
        val file = backupFile(context, name, version)
        file.createNewFile()
        return prefs.exportPrefs(Uri.fromFile(file))
    }

    /** Replaces the settings with the backup at [uri] (a file or content address). */
    @JvmStatic
    fun restore(context: Context, prefs: Prefs, uri: String, version: Int): Boolean = prefs.importPrefs(Uri.parse(uri))
}
