package com.zalrotra.domain.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/** Launches [block] in this scope; an exception it throws is logged instead of crashing the app. */
fun CoroutineScope.safeLaunch(block: suspend CoroutineScope.() -> Unit): Job = launch {
    try {
        block()
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Exception) {
        Timber.e(e, "[coroutine] failed")
    }
}

/** Runs [block] on [dispatcher] in [scope], logging instead of crashing as [safeLaunch] does. */
fun launchInScope(scope: CoroutineScope, dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit): Job =
    scope.safeLaunch { withContext(dispatcher, block) }

/** Runs [block] each time this owner reaches [state], and cancels it when the owner falls below it. */
fun LifecycleOwner.launchAndRepeatWithViewLifecycle(state: Lifecycle.State, block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScope.launch { repeatOnLifecycle(state, block) }

/** [safeLaunch] on [dispatcher], or on the scope's own one when none is given. */
fun CoroutineScope.launchSafe(dispatcher: CoroutineDispatcher? = null, block: suspend CoroutineScope.() -> Unit): Job =
    if (dispatcher == null) safeLaunch(block) else launchInScope(this, dispatcher, block)

/** The same as [launchSafe]. */
fun CoroutineScope.launchJob(dispatcher: CoroutineDispatcher? = null, block: suspend CoroutineScope.() -> Unit): Job = launchSafe(dispatcher, block)

/** The same as [launchInScope], on this scope. */
fun CoroutineScope.launchOn(dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit): Job = launchInScope(this, dispatcher, block)

/** The same as [safeLaunch]. */
fun CoroutineScope.launchSafely(block: suspend CoroutineScope.() -> Unit): Job = safeLaunch(block)

/** The same as [safeLaunch]. */
fun CoroutineScope.launchSuspend(block: suspend CoroutineScope.() -> Unit): Job = safeLaunch(block)

/** [launchSafe] in [scope]. */
fun launchCoroutine(scope: CoroutineScope, dispatcher: CoroutineDispatcher? = null, block: suspend CoroutineScope.() -> Unit): Job =
    scope.launchSafe(dispatcher, block)

/** Cancels the job, if there is one. */
fun Job?.cancelJob() {
    this?.cancel()
}

/** Cancels the job while it still runs. */
fun Job.cancelIfActive() {
    if (isActive) cancel()
}
