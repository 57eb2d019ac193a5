/*
 * Logs throwables through Timber, with or without a fixed message. Instances come only from the
 * companion.
 */
package com.zalrotra.logger

import timber.log.Timber

/** Reports exceptions to the log, with an optional message. */
class LogHelper private constructor(private val message: String?) {

    fun log(throwable: Throwable) {
        if (message == null) Timber.e(throwable) else Timber.e(throwable, message)
    }

    companion object {
        @JvmStatic
        fun logException(throwable: Throwable) = LogHelper(null).log(throwable)

        /**
         * Every log call of the returned helper attaches message.
         */
        @JvmStatic
        fun withMessage(message: String) = LogHelper(message)
    }
}
