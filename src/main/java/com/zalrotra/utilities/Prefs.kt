/*
 * Wraps one private SharedPreferences file with typed getters and setters, per-location variants,
 * and whole-file export and import through content URIs. Every write goes through an editor
 * finished with apply, so later reads see the value at once while the disk write happens in the
 * background. Indexed accessors store a value under key, separator and location, and on read fall
 * back to the plain key when no indexed entry exists, so a location follows the global setting
 * until it gets its own. Export writes the whole map with Java serialization, and import reads
 * such a map back in place of all current entries.
 */
package com.zalrotra.utilities

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass
import javax.inject.Singleton

@Singleton
class Prefs(val context: Context) {

    val fileName = "com.zalrotra.senseflipclockweather"
    val separator = "-"
    /**
     * Every accessor and the import and export below go through this single instance.
     */
    val preferences: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    fun getBoolean(keyName: String, defaultVal: Boolean): Boolean {
        return this.preferences.getBoolean(keyName, defaultVal)
    }

    /**
     * Argument order is default then key, the reverse of getBoolean and getString; getLong, putInt
     * and putLong follow the same value-first order.
     */
    fun getInt(defaultVal: Int, keyName: String): Int {
        return preferences.getInt(keyName, defaultVal)
    }

    fun getLong(defaultVal: Long, keyName: String): Long {
        return preferences.getLong(keyName, defaultVal)
    }

    fun getString(keyName: String, defaultVal: String): String {
        // The platform signature allows null, so the elvis keeps the Kotlin result non-null.
        return preferences.getString(keyName, defaultVal) ?: defaultVal
    }

    /** The same as [putBoolean]. */
    fun setBoolean(keyName: String, value: Boolean) = putBoolean(keyName, value)

    fun putBoolean(keyName: String, value: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(keyName, value)
        editor.apply()
    }

    fun putInt(value: Int, keyName: String) {
        val editor = preferences.edit()
        editor.putInt(keyName, value)
        editor.apply()
    }

    fun putLong(value: Long, keyName: String) {
        val editor = preferences.edit()
        editor.putLong(keyName, value)
        editor.apply()
    }

    fun putString(keyName: String, value: String) {
        val editor = preferences.edit()
        editor.putString(keyName, value)
        editor.apply()
    }

    /**
     * A location of -1 means no location. Example: key "x" with location 3 reads "x-3" if it
     * exists, otherwise "x"; with -1 it reads "x" directly. A key missing in both places gives
     * false.
     */
    fun getIndexedBoolean(location: Int, key: String): Boolean {

        if (location != -1) {
            // indexed key: "<key><separator><location>"
            val hourlyRecordCode = StringBuilder(key)
                .append(separator)
                .append(location)
            // contains is checked first because getBoolean alone cannot tell a stored false from a
            // missing key; without it the plain key would never be consulted.
            if (preferences.contains(hourlyRecordCode.toString())) {
                val hourlyRecordKey = "$key$separator$location"
                return preferences.getBoolean(hourlyRecordKey, false)
            }
        }

        // standard key, get what's stored
        return getBoolean(key, false)
    }

    /**
     * Same lookup as getIndexedBoolean, with the caller's default used when neither the indexed
     * nor the plain key exists.
     */
    fun getIndexedInt(location: Int, default: Int, key: String): Int {

        if (location != -1) {
            // indexed key: "<key><separator><location>"
            val hourlyRecordCode = StringBuilder(key)
                .append(separator)
                .append(location)
            if (preferences.contains(hourlyRecordCode.toString())) {
                val hourlyRecordKey = "$key$separator$location"
                return preferences.getInt(hourlyRecordKey, default)
            }
        }

        // standard key, get what's stored
        return getInt(default, key)
    }

    /**
     * Same lookup as getIndexedBoolean; the default is returned when neither key exists.
     */
    fun getIndexedString(location: Int, key: String, default: String): String {

        if (location != -1) {
            // indexed key: "<key><separator><location>"
            val hourlyRecordCode = StringBuilder(key)
                .append(separator)
                .append(location)
            if (preferences.contains(hourlyRecordCode.toString())) {
                val hourlyRecordKey = "$key$separator$location"
                return preferences.getString(hourlyRecordKey, default) ?: default
            }
        }

        // standard key, get what's stored
        return getString(key, default)
    }

    /**
     * A location of -1 writes the plain key, which is also the value that every location without
     * its own entry reads.
     */
    fun putIndexedBoolean(location: Int, key: String, value: Boolean) {
        if (location == -1) {
            putBoolean(key, value)
        } else {
            // indexed key: "<key><separator><location>"
            val hourlyRecordCode = StringBuilder(key)
                .append(separator)
                .append(location)

            val editor = preferences.edit()
            editor.putBoolean(hourlyRecordCode.toString(), value)
            editor.apply()
        }
    }

    fun putIndexedInt(location: Int, value: Int, key: String) {
        if (location == -1) {
            putInt(value, key)
        } else {
            // indexed key: "<key><separator><location>"
            val hourlyRecordCode = StringBuilder(key)
                .append(separator)
                .append(location)

            val editor = preferences.edit()
            editor.putInt(hourlyRecordCode.toString(), value)
            editor.apply()
        }
    }

    /**
     * Builds the same "<key><separator><location>" key as the other indexed writers, with a string
     * template.
     */
    fun putIndexedString(location: Int, keyName: String, value: String) {
        if (location == -1) {
            putString(keyName, value)
        } else {
            // indexed key: "<key><separator><location>"
            val editor = preferences.edit()
            editor.putString("$keyName$separator$location", value)
            editor.apply()
        }
    }

    // Replaces all preferences with the serialized map read from the given uri
    fun importPrefs(uri: Uri?): Boolean {

        val contentResolver: ContentResolver = this.context.contentResolver
        var ois: ObjectInputStream? = null
        var input: InputStream? = null

        try {
            input = contentResolver.openInputStream(uri!!)
            // resolveClass runs for each class named in the stream before it is loaded.
            ois = object : ObjectInputStream(input) {
                override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                    // Any class outside importableClassNames stops reading with
                    // InvalidClassException, which is an IOException, so the import returns false.
                    if (desc.name !in importableClassNames) {
                        throw InvalidClassException(desc.name, "Unexpected class in preferences file")
                    }
                    return super.resolveClass(desc)
                }
            }
            val editor = preferences.edit()

            // The clear is only staged; apply runs after the whole map has been read, so any
            // failure before that leaves the stored preferences unchanged.
            editor.clear()

            // Unchecked cast: the stream must hold a Map with String keys.
            val entries = ois.readObject() as Map<String, *>

            // Values of other types, such as a HashSet string set, match no branch and are
            // skipped.
            for ((key, value) in entries.entries) {
                when (val entryValue = value!!) {
                    is Boolean -> editor.putBoolean(key, entryValue)
                    is Float -> editor.putFloat(key, entryValue)
                    is Int -> editor.putInt(key, entryValue)
                    is Long -> editor.putLong(key, entryValue)
                    is String -> editor.putString(key, entryValue)
                }
            }

            editor.apply()
            ois.close()
            return true

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } finally {
            // Runs on success and failure alike; closing a stream that is already closed has no
            // effect.
            try {
                ois?.close()
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        // Reached only after one of the caught exceptions.
        return false
    }

    // Classes that make up a serialized preferences map
    private val importableClassNames = setOf(
        "java.util.HashMap",
        "java.util.HashSet",
        "java.lang.String",
        "java.lang.Boolean",
        "java.lang.Number",
        "java.lang.Integer",
        "java.lang.Long",
        "java.lang.Float"
    )

    // Writes all preferences as a serialized map to the given uri
    fun exportPrefs(uri: Uri): Boolean {

        val contentResolver: ContentResolver = this.context.contentResolver

        var oos: ObjectOutputStream? = null
        var pfd: ParcelFileDescriptor? = null
        var fileOutputStream: FileOutputStream? = null

        try {
            // Mode "w" opens the target for writing.
            pfd = contentResolver.openFileDescriptor(uri, "w")
            fileOutputStream = FileOutputStream(pfd!!.fileDescriptor)

            oos = ObjectOutputStream(fileOutputStream)
            // Writes the map of every stored entry as one object, the form importPrefs expects.
            oos.writeObject(preferences.all)

            oos.close()
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                // On failure this flush and close release what was opened; any error here is
                // caught.
                oos?.flush()
                oos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The stream and the descriptor are closed separately from oos, so they are still
            // released even if closing oos throws.
            try {
                fileOutputStream?.close()
                pfd?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return false
    }
}
