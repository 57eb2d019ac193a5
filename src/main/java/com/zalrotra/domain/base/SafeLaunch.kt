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
