/*
 * Wraps one DivParsingHistogramReporter as an untyped Provider, so every get returns that same
 * instance.
 */
package app.callbacks

import com.yandex.div.histogram.DivParsingHistogramReporter

import javax.inject.Provider

class ParsingHistogramReporterProvider(val reporter: DivParsingHistogramReporter) : Provider<Any> {
    override fun get(): Any = reporter
}
