package com.zalrotra.weatherinterface.autocomplete

import android.os.Bundle
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import com.zalrotra.weatherinterface.AddLocationActivity
import dagger.hilt.android.AndroidEntryPoint

/** The add-location screen that searches as the name is typed (from three letters). */
@AndroidEntryPoint(AddLocationActivity::class)
class AddLocationAutocompleteActivity : Hilt_AddLocationAutocompleteActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<EditText>(com.zalrotra.weatherinterface.R.id.location_input)
            .doAfterTextChanged { if ((it?.length ?: 0) >= 3) search() }
    }

    companion object {
        /** The screen's close button: it closes without adding a place. */
        @JvmStatic
        fun onCloseClick(activity: AddLocationAutocompleteActivity) = activity.finish()
    }
}
