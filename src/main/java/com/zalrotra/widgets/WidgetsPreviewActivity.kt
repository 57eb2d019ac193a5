package com.zalrotra.widgets

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.zalrotra.ActivityBase
import com.zalrotra.domain.base.Result
import com.zalrotra.domain.base.launchInScope
import com.zalrotra.senseflipclockweather.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers

/** The home-screen widgets the app offers, opened from the drawer and the add-widget popup: a picked one becomes the widgets' skin. */
@AndroidEntryPoint(ActivityBase::class)
class WidgetsPreviewActivity : Hilt_WidgetsPreviewActivity() {

    val viewModel: WidgetsPreviewViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        setSupportActionBar(toolbar)
        setToolbarTitle(getString(R.string.str_base_select_widget_skin))
        val list = findViewById<ListView>(R.id.layoutsList)
        launchInScope(lifecycleScope, Dispatchers.Main) {
            viewModel.result.collect { result ->
                val skins = (result as? Result.Success)?.data ?: return@collect
                list.adapter = ArrayAdapter(this@WidgetsPreviewActivity, android.R.layout.simple_list_item_1, skins.map { it.themeName })
                list.setOnItemClickListener { _, _, position, _ ->
                    viewModel.saveWidgetSkin(skins[position])
                    finish()
                }
            }
        }
    }
}
