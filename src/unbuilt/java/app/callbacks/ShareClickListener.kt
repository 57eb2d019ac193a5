/*
 * Routes a click to one of three fragment actions by kind: 0 launches the picker for any image
 * type, 1 requests camera permission, and any other value finishes the host activity if one is
 * attached.
 */
package app.callbacks

import android.Manifest
import android.view.View
import com.zalrotra.share.weather.ShareWeatherFragment

class ShareClickListener(
    val fragment: ShareWeatherFragment,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                fragment.pickImageLauncher.launch("image/*")
                return
            }

            1 -> {
                fragment.requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                return
            }

            else -> {
                fragment.activity?.finish()
                return
            }
        }
    }
}
