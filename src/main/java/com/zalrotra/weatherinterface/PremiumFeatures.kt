/*
 * Immutable five-field value record with generated equals, hashCode and copy.
 */
package com.zalrotra.weatherinterface

data class PremiumFeatures(
    val id: String,
    val fragmentType: Int,
    val name: String,
    val description: String,
    val drawableId: Int
)
