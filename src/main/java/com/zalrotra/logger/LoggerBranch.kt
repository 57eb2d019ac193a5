package com.zalrotra.logger

import timber.log.Timber

/** Reports an exception together with values that explain it. */
class LoggerBranch(private val params: Map<String, String>) {

    fun logException(throwable: Throwable) = Timber.e(throwable, params.toString())
}
