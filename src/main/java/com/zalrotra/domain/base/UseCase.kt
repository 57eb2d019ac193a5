package com.zalrotra.domain.base

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * One piece of work, run on the given dispatcher; `useCase(params)` wraps its outcome in a [Result].
 * A use case overrides [execute] (or [run], the same step under its other name).
 */
abstract class UseCase<in P, R>(private val coroutineDispatcher: CoroutineDispatcher) {

    suspend operator fun invoke(parameters: P): Result<R> = try {
        withContext(coroutineDispatcher) { Result.Success(execute(parameters)) }
    } catch (e: Exception) {
        Result.Error(e)
    }

    protected open suspend fun execute(parameters: P): R = run(parameters)

    protected open suspend fun run(params: P): R =
        throw NotImplementedError("${javaClass.simpleName} overrides neither execute nor run")
}
