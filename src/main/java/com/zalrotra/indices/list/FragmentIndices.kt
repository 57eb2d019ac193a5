package com.zalrotra.indices.list

import com.zalrotra.common.weather.forecast.BaseForecastFragment
import dagger.hilt.android.AndroidEntryPoint

/** The activity indices page of the detail screen; its list joins with the indices card. */
@AndroidEntryPoint(BaseForecastFragment::class)
class FragmentIndices : Hilt_FragmentIndices()
