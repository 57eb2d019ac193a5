package com.zalrotra.weatherinterface.purchases.ui.table

/** One row of the premium feature table: the feature's name. */
class PremiumTableFeature {
    var title: String? = null
}
