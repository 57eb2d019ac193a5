package app.callbacks

import android.view.View
import androidx.fragment.app.Fragment
import com.zalrotra.setup.initialsetup.InitialSetupFragment

/**
 * The first-run setup's buttons; `kind` 0 is Next: it stores the choices and closes the setup.
 * Kinds 1 (wind speed) and 2 (pressure) belong to rows this version hides, so they open nothing.
 */
class InitialSetupClickListener(val fragment: Fragment, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 0) {
            (fragment as InitialSetupFragment).apply {
                viewModel.save(prefs)
                requireActivity().finish()
            }
        }
    }
}
