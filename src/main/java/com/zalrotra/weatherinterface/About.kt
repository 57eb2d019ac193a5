package com.zalrotra.weatherinterface

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.callbacks.AboutClickListener
import com.zalrotra.ActivityBase
import com.zalrotra.common.location.MyLocation
import com.zalrotra.senseflipclockweather.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The about screen: the app's version, its links (privacy policy, terms, notices, blog, other
 * apps, social pages, store review), feedback by e-mail, and five taps on the image to toggle the
 * activity log.
 */
@AndroidEntryPoint(ActivityBase::class)
class About : Hilt_About() {

    @Inject
    lateinit var myLocation: MyLocation

    var tapCount = 0

    /** The version named in a feedback e-mail. */
    val feedbackSubject: String
        get() = packageManager.getPackageInfo(packageName, 0).versionName ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setSupportActionBar(toolbar)
        setToolbarTitle(getString(R.string.about))
        val listener = AboutClickListener(this, 0)
        for (id in CLICKABLE) findViewById<View>(id)?.setOnClickListener(listener)
        refreshSettings()
    }

    /** Shows whether the activity log is on. */
    fun refreshSettings() {
        findViewById<TextView>(R.id.txtVersion)?.text = getString(
            if (prefs.getBoolean("logActivity", false)) R.string.about_version_logging else R.string.about_version,
            feedbackSubject
        )
    }

    companion object {
        private val CLICKABLE = intArrayOf(
            R.id.image, R.id.txtPrivacyPolicy, R.id.txtEula, R.id.txtCopyrightNotices, R.id.txtSendFeedback,
            R.id.ci_twitter, R.id.txtTwitter, R.id.ci_facebook, R.id.txtFacebook, R.id.txtBlog, R.id.txtOurApps,
            R.id.txtGiveUsAPositiveReview, R.id.btnOk
        )
    }
}
