/*
 * Advanced settings fragment. onCreate inflates the preference XML, registers three
 * activity-result launchers and sets itself as click and change listener, removing the log and
 * consent entries when they do not apply. Backup and restore share one permission flow: when
 * storage permission is missing, pendingBackup or pendingRestore is set and permissions are
 * requested, and permissionResultCallback reruns the matching action or clears both flags on
 * denial. Restore opens a document picker, and openDocumentResultCallback passes the chosen URI to
 * SharedPreferencesUtils.restore and recreates the activity. The other keys switch the language,
 * toggle fullscreen by relaunching, set the logging flag, clear the cache, pick apps for tap
 * actions, and email the log together with the locations file.
 */
package com.zalrotra.senseflipclockweather.preferences

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.EditText
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceScreen
import com.zalrotra.ads.AdHelper
import com.zalrotra.analytics.GaHelper
import com.zalrotra.AppConfig
import com.zalrotra.PreferencesFragmentBase
import com.zalrotra.backup.SharedPreferencesUtils
import com.zalrotra.common.Utilities
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyManualLocationsXml
import com.zalrotra.common.network.clearDirectory
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.ApplicationSelectionActivity
import com.zalrotra.utilities.PermissionUtils
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import net.elrilin.consent.ConsentUserManager
import timber.log.Timber

@AndroidEntryPoint(PreferencesFragmentBase::class)
class PreferencesFragmentAdvanced : Hilt_PreferencesFragmentAdvanced(),
    Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener {

    @Inject lateinit var adHelper: AdHelper
    @Inject lateinit var gaHelper: GaHelper
    @Inject lateinit var appConfig: AppConfig
    @Inject lateinit var myManualLocationsXml: MyManualLocationsXml

    /**
     * Assigned in onCreate, because result launchers must be registered before the fragment
     * starts; they stay null until then.
     */
    var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    var openDocumentLauncher: ActivityResultLauncher<Intent>? = null
    var activityLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Records which action triggered the permission request. If both are set,
     * permissionResultCallback gives restore priority.
     */
    var pendingRestore = false
    var pendingBackup = false
    /**
     * Kept so onPause can dismiss a dialog that is still showing.
     */
    var backupDialog: AlertDialog? = null
    var backupFileName = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.adv_prefs)

        // The callbacks are property initializers that run when the fragment is constructed, so
        // they exist by the time onCreate registers them here.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            permissionResultCallback
        )

        openDocumentLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            openDocumentResultCallback
        )

        activityLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            restoreResultCallback
        )

        setToolbarTitle(resources.getString(R.string.pref_advanced_settings))
        setToolbarNavIcon(R.drawable.ic_globe_icon)

        findPreference<ListPreference?>("weatherLanguage")?.onPreferenceChangeListener = this
        findPreference<CheckBoxPreference?>("logActivity")?.apply {
            onPreferenceChangeListener = this@PreferencesFragmentAdvanced
            onPreferenceClickListener = this@PreferencesFragmentAdvanced
        }
        findPreference<CheckBoxPreference?>("display_notification_bar")?.onPreferenceChangeListener =
            this
        val advancedSettings = findPreference<PreferenceScreen?>("advancedSettings")
        val sendLog = findPreference<Preference?>("sendLog")
        // The sendLog entry survives only if logging was on when the screen was built; turning
        // logActivity on later does not bring it back until the fragment is recreated.
        if (sendLog != null) {
            if (!Utilities.loggingEnabled) {
                advancedSettings?.removePreference(sendLog)
            } else {
                sendLog.onPreferenceClickListener = this
            }
        }

        findPreference<Preference?>("clearCache")?.onPreferenceClickListener = this
        findPreference<Preference?>("backupSettings")?.onPreferenceClickListener = this
        findPreference<Preference?>("restoreSettings")?.onPreferenceClickListener = this
        // These five lookups use !!, so the XML must define each key or onCreate throws a
        // NullPointerException.
        findPreference<Preference>("hourClickAction")!!.onPreferenceClickListener = this
        findPreference<Preference>("minutesClickAction")!!.onPreferenceClickListener = this
        findPreference<Preference>("locationClickAction")!!.onPreferenceClickListener = this
        findPreference<Preference>("monthClickAction")!!.onPreferenceClickListener = this
        findPreference<Preference>("weekdayClickAction")!!.onPreferenceClickListener = this

        // The consent entry is kept only when IABTCF_gdprApplies in the default shared preferences
        // is 1. A missing key reads as 0, so the entry is removed from advancedSettings.
        val updateConsentPref: Preference? = findPreference("update_consent")
        activity?.let {
            updateConsentPref?.let {
                activity?.let { activity ->
                    if (PreferenceManager.getDefaultSharedPreferences(activity)
                            .getInt("IABTCF_gdprApplies", 0) == 1) {
                        updateConsentPref.run {
                            onPreferenceClickListener = this@PreferencesFragmentAdvanced
                        }
                    } else {
                        advancedSettings?.removePreference(updateConsentPref)
                    }
                }
            }
        }
    }

    /**
     * Unlike launchRestorePicker, this checks storage permission on every API level. If permission
     * is missing, it sets pendingBackup and returns, and the dialog is shown later from
     * permissionResultCallback.
     */
    fun showBackupDialog() {
        val act = activity ?: return
        if (!PermissionUtils.hasStoragePermission(act)) {
            pendingBackup = true
            permissionLauncher!!.launch(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            )
            return
        }
        // Skips showing a dialog for an activity that is already going away.
        if (act.isFinishing) return
        backupDialog = AlertDialog.Builder(act).create()
        backupDialog?.let {
            it.setTitle(resources.getString(R.string.pref_action_backup_settings))
            it.setMessage(resources.getString(R.string.backup_enter_name))
            val input = EditText(act)
            it.setView(input)
            // The name field is prefilled with "settings", so the user can confirm without typing.
            input.setText("settings")
            it.setButton(
                DialogInterface.BUTTON_POSITIVE,
                resources.getString(R.string.ok),
                DialogInterface.OnClickListener { _, _ ->
                    val current = activity
                    // The activity is read again at click time, because the fragment may have been
                    // detached since the dialog opened; in that case no backup is written.
                    if (current != null) {
                        // back up the settings under the entered name
                        SharedPreferencesUtils.backup(
                            current.applicationContext, prefs, input.text.toString(), 623
                        )
                    }
                }
            )
            it.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                resources.getString(R.string.cancel),
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
            )
            it.show()
        }
    }

    /**
     * Dismisses a dialog left showing when the fragment pauses. The reference is cleared only if
     * the dialog was showing.
     */
    override fun onPause() {
        backupDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                backupDialog = null
            }
        }
        super.onPause()
    }

    fun launchRestorePicker() {
        val act = activity ?: return
        if (act.isFinishing) return
        // Storage permission is requested only below Android Q; on Q and later the document picker
        // grants access to the chosen file through its URI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            !PermissionUtils.hasStoragePermission(act)
        ) {
            pendingRestore = true
            permissionLauncher!!.launch(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            )
            return
        }
        val mimeTypes = arrayOf("application/*")
        val open = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/set"
            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        openDocumentLauncher?.launch(open)
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // Returning false rejects the change, so nothing is stored while the fragment is detached.
        // Returning true lets the preference save newValue.
        val act = activity ?: return false
        when (preference.key) {
            "weatherLanguage" -> {
                if (!act.isFinishing) {
                    try {
                        // Logs the change, stores the tag under weatherLanguage and applies it as
                        // the app-wide locale list. Any exception is swallowed and the change is
                        // still accepted.
                        Utilities.writeLogAsync(act,
                            String.format("Setting new locale to %s", newValue as String)
                        )
                        prefs.putString("weatherLanguage", newValue as String)
                        AppCompatDelegate.setApplicationLocales(
                            LocaleListCompat.forLanguageTags(newValue as String)
                        )
                    } catch (e: Exception) {
                        // ignored
                    }
                }
                return true
            }

            "display_notification_bar" -> {
                // Finishing and restarting with the same intent runs PreferencesActivity.onCreate
                // again, which is where the fullscreen flag is read.
                if (!act.isFinishing) {
                    act.finish()

                    // relaunch the activity
                    startActivity(act.intent)
                }
                return true
            }

            "logActivity" -> {
                // Takes effect at once, but the sendLog entry is only added or removed when
                // onCreate runs again.
                Utilities.loggingEnabled = (newValue as Boolean)
                return true
            }
        }
        return false
    }

    /**
     * Passes the names of the two preference keys, not their values, as extras to the app
     * selection screen. A failure to start it is only logged.
     */
    fun openAppSelection(packageNamePref: String, classNamePref: String) {
        try {
            val intent = Intent(activity, ApplicationSelectionActivity::class.java).apply {
                putExtra("al_package", packageNamePref)
                putExtra("al_class", classNamePref)
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Every branch returns false, so the preference's default click handling still runs.
        if (preference.key == "update_consent") {
            val helper = adHelper
            val act = activity!!
            // Relies on the fragment being attached and on adHelper already having consentOptions;
            // either being null throws.
            ConsentUserManager(act, helper.consentOptions!!, null).showConsentForm()
        } else if (preference.key == "backupSettings") {
            showBackupDialog()
        } else if (preference.key == "restoreSettings") {
            launchRestorePicker()
        } else if (preference.key == "sendLog") {
            // Rotates log.ldx into logb.ldx. An existing logb.ldx is deleted first, and the rename
            // happens only if that delete succeeds, so a failed delete leaves the older backup to
            // be sent. If log.ldx is missing, renameTo returns false and nothing changes.
            var fileToBackup: File

            val act = activity

            val loggingEnabled = Utilities.loggingEnabled
            val fpath = Utilities.getStoragePath(act)
            var f = File(fpath, "log.ldx")
            fileToBackup = File(Utilities.getStoragePath(act), "logb.ldx")
            try {
                if (fileToBackup.exists()) {
                    if (fileToBackup.delete()) {
                        // rename the original, to backup
                        f.renameTo(fileToBackup)
                    }
                } else {
                    // rename the original, to backup
                    f.renameTo(fileToBackup)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (act != null && !act.isFinishing) {
                try {
                    // Writes the current locations to their file first, so the attachment reflects
                    // the present state.
                    myManualLocationsXml.saveLocations(
                        Locations.getInstance(act), true)

                    // send the file by email
                    fileToBackup = File(Utilities.getStoragePath(act), "logb.ldx")
                    sendLogEmail(act, fileToBackup, myManualLocationsXml.getLocationsFile(true))
                } catch (e: Exception) {
                    // As in the other branches, a failure here is logged.
                    e.printStackTrace()
                }
            }
        } else if (preference.key == "clearCache") {
            val prefs = prefs
            // Failures while emptying the cache directory are only logged. The two last-location
            // keys are blanked and the toast is shown either way.
            val context: Context = activity!!
            try {
                val dir = context.cacheDir
                clearDirectory(dir)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            prefs.putString("last_location_obj", "")
            prefs.putString("last_location_name", "")
            Utilities.showToast(activity, resources.getString(R.string.cache_cleared))
        } else if (preference.key == "hourClickAction") {
            openAppSelection("hourClickPackageName", "hourClickClassName")
        } else if (preference.key == "minutesClickAction") {
            openAppSelection("minutesClickPackageName", "minutesClickClassName")
        } else if (preference.key == "weekdayClickAction") {
            openAppSelection("weekdayClickPackageName", "weekdayClickClassName")
        } else if (preference.key == "locationClickAction") {
            openAppSelection("locationClickPackageName", "locationClickClassName")
        } else if (preference.key == "monthClickAction") {
            openAppSelection("monthClickPackageName", "monthClickClassName")
        }
        return false
    }

    /**
     * all() on an empty map is true, so an empty result counts as granted and the pending action
     * is retried.
     */
    val permissionResultCallback =
        ActivityResultCallback<Map<String, Boolean>> { result ->
            val act = activity
            if (act == null || act.isFinishing) {
                return@ActivityResultCallback
            }
            val allGranted = result.values.all { it }
            if (!allGranted) {
                // On denial both flags are cleared; the chained assignment copies the now-false
                // pendingRestore into pendingBackup.
                pendingRestore = false
                pendingBackup = pendingRestore
                return@ActivityResultCallback
            }
            try {
                // Each flag is cleared before its action reruns, so if permission is still missing
                // the action sets its flag again rather than looping on a stale one.
                if (pendingRestore) {
                    pendingRestore = false
                    launchRestorePicker()
                } else if (pendingBackup) {
                    pendingBackup = false
                    showBackupDialog()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    /**
     * Registered for activityLauncher; it only logs the data URI that is returned.
     */
    val restoreResultCallback =
        ActivityResultCallback<ActivityResult> { result ->
            Timber.d("[pra] [rcbk] " + result.data?.data)
        }

    val openDocumentResultCallback =
        ActivityResultCallback<ActivityResult> { result ->
            val act = activity
            if (act == null || act.isFinishing) {
                return@ActivityResultCallback
            }
            // A cancelled picker returns null data, and nothing is restored.
            val resultData = result.data
            if (resultData != null) {
                try {
                    // The URI is decoded to a string before it is passed to restore. After a
                    // successful restore the activity is recreated, so the screens reload the
                    // restored values.
                    val uri = Uri.decode(resultData.data.toString())
                    SharedPreferencesUtils.restore(
                        act.applicationContext,
                        prefs, uri, 623)

                    // recreate the activity
                    act.recreate()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun sendLogEmail(
            activity: FragmentActivity, fileToBackup: File,
            fileToBackup2: File
        ) {
            val recipients = activity.resources.getString(R.string.dev_email)
            val subject = "Log report"
            val message = activity.packageName
            if (fileToBackup.exists()) {
                val sendIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                val to = arrayOf(recipients)
                val logFileUri = FileProvider.getUriForFile(
                    activity, activity.applicationContext.packageName + ".provider",
                    fileToBackup
                )
                val locationFileUri = FileProvider.getUriForFile(
                    activity, activity.applicationContext.packageName + ".provider",
                    fileToBackup2
                )
                val arrayList = ArrayList<Uri>()
                arrayList.add(logFileUri)
                if (locationFileUri != null) {
                    arrayList.add(locationFileUri)
                }
                sendIntent.putExtra(Intent.EXTRA_EMAIL, to)
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                sendIntent.setType("plain/text")
                // ACTION_SEND_MULTIPLE reads its attachments from the EXTRA_STREAM list, which
                // carries one or two URIs.
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList)
                sendIntent.putExtra(Intent.EXTRA_TEXT, message)
                activity.startActivity(sendIntent)
            } else {
                // Shown when no log file exists, which also happens when the rename in
                // onPreferenceClick did not produce logb.ldx.
                Utilities.showToast(activity, "No log file found.")
            }
        }
    }
}
