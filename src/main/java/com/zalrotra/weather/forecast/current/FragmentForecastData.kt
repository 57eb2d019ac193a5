package com.zalrotra.weather.forecast.current

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** One day's forecast details in a dialog. */
class FragmentForecastData : DialogFragment() {

    /**
     * requireArguments throws if the fragment was made without arguments, so it has to be created
     * through newInstance.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString(ARG_TITLE))
            .setMessage(requireArguments().getString(ARG_TEXT))
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_TEXT = "text"

        // The title and text go into the arguments Bundle rather than fields, so a fragment
        // rebuilt through the no-argument constructor still finds them.
        fun newInstance(title: String, text: String) = FragmentForecastData().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_TEXT, text)
            }
        }
    }
}
