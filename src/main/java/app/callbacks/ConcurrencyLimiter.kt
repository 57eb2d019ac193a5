package app.callbacks

import java.util.concurrent.Semaphore

/** Lets at most [permits] tasks run at once; a task that finds no free place is skipped. */
class ConcurrencyLimiter(permits: Int) {

    private val semaphore = Semaphore(permits)

    /** Runs [task] when a place is free and returns true; returns false without running it otherwise. */
    fun tryRun(task: () -> Unit): Boolean {
        if (!semaphore.tryAcquire()) return false
        try {
            task()
        } finally {
            semaphore.release()
        }
        return true
    }
}
