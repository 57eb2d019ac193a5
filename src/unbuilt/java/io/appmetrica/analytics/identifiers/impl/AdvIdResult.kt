/*
 * Holds the outcome of an advertising identifier lookup: a status, optional tracking info and an
 * optional error message. It packs these into a Bundle under fixed extra keys. Equality, hashing
 * and the string form all cover the same three fields.
 */
package io.appmetrica.analytics.identifiers.impl

import android.os.Bundle
import io.appmetrica.analytics.coreapi.internal.identifiers.IdentifierStatus

internal class AdvIdResult(
    private val status: IdentifierStatus,
    private val advIdInfo: a_2? = null,
    private val errorExplanation: String? = null,
) {

    fun a(): Bundle = Bundle().apply {
        // The tracking info bundle is put only when present, so without it the key is absent
        // entirely.
        advIdInfo?.let { putBundle("io.appmetrica.analytics.identifiers.extra.TRACKING_INFO", it.a()) }
        putString("io.appmetrica.analytics.identifiers.extra.STATUS", status.value)
        // The key is written even when no explanation was given, with a null value.
        putString("io.appmetrica.analytics.identifiers.extra.ERROR_MESSAGE", errorExplanation)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdvIdResult) return false

        if (status != other.status) return false
        if (advIdInfo != other.advIdInfo) return false
        if (errorExplanation != other.errorExplanation) return false

        return true
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        // Null fields hash to 0. With status hash h and both other fields null, the result is
        // 31*(31*h) = 961*h.
        result = 31 * result + (advIdInfo?.hashCode() ?: 0)
        result = 31 * result + (errorExplanation?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "AdvIdResult(status=$status, advIdInfo=$advIdInfo, errorExplanation=$errorExplanation)"
}
