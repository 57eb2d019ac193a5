/* Stand-in for the ad layer's consent form: no consent service is reachable here, so there is no form to show. */
package net.elrilin.consent

import android.app.Activity
import net.elrilin.consent.share.ConsentOptions

class ConsentUserManager(private val activity: Activity, private val options: ConsentOptions, private val listener: Any?) {

    fun showConsentForm() {}
}
