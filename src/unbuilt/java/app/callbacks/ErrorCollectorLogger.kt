package app.callbacks

import com.yandex.div.data.ErrorsCollectorEnvironment
import com.yandex.div.json.ParsingErrorLogger

/**
 * Collects parsing errors: e drops the message and passes only the cause to h. h adds each
 * exception to environment.b and also hands it to environment.a.h.
 */
class ErrorCollectorLogger(private val environment: ErrorsCollectorEnvironment) :
    ParsingErrorLogger {
    override fun e(message: String, cause: Exception) {
        h(cause)
    }

    override fun h(e: Exception) {
        environment.b.add(e)
        environment.a.h(e)
    }
}
