/*
 * Base settings screen. On create, it reads a widget id from the host activity's intent, or from
 * its own arguments when the intent has none. It then looks up the activity toolbar and gives it a
 * back icon, and it points the preference manager at the file named by the injected Prefs.
 */
package com.zalrotra

import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceFragmentCompat
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.Prefs
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Hilt generates Hilt_PreferencesFragmentBase from this annotation, and that generated class fills
 * prefs when the fragment attaches, before onCreate runs.
 */
@AndroidEntryPoint(PreferenceFragmentCompat::class)
open class PreferencesFragmentBase : Hilt_PreferencesFragmentBase() {

    @Inject lateinit var prefs: Prefs

    var toolbar: Toolbar? = null
    /**
     * -1 means no widget. It is both the starting value and the default used when the intent lacks
     * the extra.
     */
    var widgetId = -1

    /**
     * Does nothing until onCreate has found a toolbar, because toolbar starts out null.
     */
    fun setToolbarNavIcon(@DrawableRes iconResId: Int) {
        toolbar?.setNavigationIcon(iconResId)
    }

    fun setToolbarTitle(title: String) {
        toolbar?.title = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let { act ->

            act.intent?.let {
                widgetId = it.getIntExtra("widget_id", -1)
                it.getIntExtra("widget_size", 42)

                // fall back to the fragment arguments when the intent carries no widget id
                if (widgetId == -1) {
                    // Reached only when the activity has an intent, so arguments are never read
                    // when the intent is null.
                    arguments?.let { args ->
                        widgetId = args.getInt("widget_id")
                        args.getInt("widget_size")
                    }
                }
            }

            // Null when the activity layout has no toolbar; the toolbar setters then do
            // nothing.
            toolbar = act.findViewById(R.id.toolbar)
            toolbar?.run {
                // Replaces any navigation icon set by the layout; setToolbarNavIcon can change it
                // again later.
                setNavigationIcon(R.drawable.ic_action_back)
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // PreferenceFragmentCompat calls this from inside super.onCreate, so widgetId and toolbar
        // are not set yet here. prefs is already available because injection happens on attach.
        preferenceManager.sharedPreferencesName = prefs.fileName
    }
}
