/*
 * Exposes the widget skin list as a read-only state flow and saves a chosen skin. Loading starts
 * once, when the view model is created. Loads and saves both run in viewModelScope, so they are
 * cancelled when the view model is cleared.
 */
package com.zalrotra.widgets

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalrotra.domain.base.Result
import com.zalrotra.domain.base.launchCoroutine
import com.zalrotra.senseflipclockweather.skinning.widgetthemes.SaveWidgetSkinUseCase
import com.zalrotra.senseflipclockweather.skinning.widgetthemes.WidgetSkin
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class WidgetsPreviewViewModel @Inject constructor(
    getWidgetsUseCase: GetWidgetsUseCase,
    private val saveWidgetSkinUseCase: SaveWidgetSkinUseCase,
) : ViewModel() {

    /**
     * Starts as Loading and is replaced once by whatever Result the use case returns; only this
     * class writes it.
     */
    private val mutableResult = MutableStateFlow<Result<List<WidgetSkin>>>(Result.Loading)
    val result = mutableResult.asStateFlow()

    init {
        launchCoroutine(viewModelScope) {
            mutableResult.value = getWidgetsUseCase(Unit)
        }
    }

    fun saveWidgetSkin(widgetSkin: WidgetSkin) {
        launchCoroutine(viewModelScope) {
            saveWidgetSkinUseCase(widgetSkin)
        }
    }
}
