/*
 * Passes a chosen WidgetSkin from the selection activity to the injected SaveWidgetSkinUseCase,
 * suspending until that call returns.
 */
package com.zalrotra.senseflipclockweather.skinning.widgetthemes

import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class WidgetThemeSelectionViewModel @Inject constructor(
    private val saveSkinUseCase: SaveWidgetSkinUseCase
): ViewModel() {

    suspend fun saveWidgetSkin(widgetSkin: WidgetSkin) {
        saveSkinUseCase(widgetSkin)
    }
}
