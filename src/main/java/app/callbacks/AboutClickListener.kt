/*
 * Handles clicks on the About screen: with action 0 it picks a response from the clicked view's
 * id, and with any other action it closes the screen. Most ids open a web page through an
 * ACTION_VIEW intent. Other ids send feedback, open the store listing or close the screen. The
 * image id counts taps in `about.tapCount`, which lives on the About instance so the count
 * survives between clicks, and on the fifth tap it toggles logging.
 */
package app.callbacks

import android.content.Intent
import android.view.View
import androidx.core.net.toUri
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.common.Utilities
import com.zalrotra.utilities.AppUtils
import com.zalrotra.weatherinterface.About
import com.zalrotra.weatherinterface.StoreConstants

/**
 * One listener type serves several controls, and `action` picks the behaviour. 0 dispatches on
 * view id, while every other value just finishes `about`.
 */
class AboutClickListener(val about: About,
                         val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                when (view.id) {
                    R.id.image -> {
                        // Each tap of the image adds one. Taps 1 to 4 only count, and the fifth
                        // tap toggles logging and resets the count.
                        about.tapCount++
                        if (about.tapCount >= 5) {
                            // The stored flag defaults to false when absent and is inverted, so
                            // the first toggle on a fresh preference store turns logging on.
                            val logging = !about.prefs.getBoolean("logActivity", false)
                            Utilities.showToast(about, "Logging " + (if (logging) "enabled" else "disabled"))
                            about.prefs.putBoolean("logActivity", logging)
                            // The in-memory flag is set as well as the preference, so the change
                            // applies to logging without reading preferences again.
                            Utilities.loggingEnabled = logging

                            // The reset means the next toggle needs another five taps, not one.
                            about.tapCount = 0
                            about.refreshSettings()
                        }
                    }

                    R.id.txtPrivacyPolicy -> about.startActivity(
                        Intent(Intent.ACTION_VIEW)
                            .setData("https://www.weatherapp.example/privacy.html".toUri())
                    )

                    R.id.txtEula -> about.startActivity(
                        Intent(Intent.ACTION_VIEW)
                            .setData("https://www.weatherapp.example/eula.html".toUri())
                    )

                    R.id.txtCopyrightNotices -> about.startActivity(
                        Intent(Intent.ACTION_VIEW)
                            .setData("https://www.weatherapp.example/copyright.html".toUri())
                    )

                    // Passes the remote-config helper, the my-location setting and the subject
                    // straight to the feedback email builder.
                    R.id.txtSendFeedback -> AppUtils.sendFeedbackEmail(
                        about,
                        about.rcHelper,
                        about.myLocation.useMyLocation,
                        about.feedbackSubject
                    )

                    // Both the icon and the label share this branch, so either one opens the same
                    // page.
                    R.id.ci_twitter, R.id.txtTwitter -> about.startActivity(
                        Intent(Intent.ACTION_VIEW)
                            .setData("https://x.com/intent/user?screen_name=weatherappdev".toUri())
                    )

                    // This URL is read from remote config each time it is clicked, not taken from
                    // a constant.
                    R.id.ci_facebook, R.id.txtFacebook -> about.startActivity(
                        Intent(Intent.ACTION_VIEW)
                            .setData(
                                about.rcHelper.remoteConfig.getString("app_facebook_url").toUri()
                            )
                    )

                    R.id.txtBlog -> about.startActivity(
                        Intent(Intent.ACTION_VIEW)
                            .setData("https://www.weatherapp.example/blog.php".toUri())
                    )

                    R.id.txtOurApps -> about.startActivity(
                        Intent(Intent.ACTION_VIEW)
                            .setData("https://www.weatherapp.example".toUri())
                    )

                    // The store URL is resolved from the application context.
                    R.id.txtGiveUsAPositiveReview -> about.startActivity(
                        Intent(
                            Intent.ACTION_VIEW
                        ).setData(StoreConstants.getStoreUrl(about.applicationContext).toUri())
                    )

                    R.id.btnOk -> about.finish()
                }
            }

            else -> {
                // For any action other than 0 the clicked view is ignored.
                about.finish()
            }
        }
    }
}
