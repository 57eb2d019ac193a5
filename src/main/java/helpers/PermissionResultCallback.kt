package helpers

import androidx.activity.result.ActivityResultCallback
import timber.log.Timber

/** Kind 22: the answer to the background-location request, logged. */
class PermissionResultCallback(private val kind: Int) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        Timber.d("[perm] request %d granted: %s", kind, result)
    }
}
