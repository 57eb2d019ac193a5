/*
 * Both helpers send work to the TaskExecutor's serial executor. One submits a Runnable directly
 * and the other wraps the executor as a coroutine dispatcher, so both feed the same executor.
 */
package app.callbacks;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

/** Helpers for a TaskExecutor's serial executor. */
public abstract class ExecutorUtils {
    public static void executeSerial(TaskExecutor taskExecutor, Runnable runnable) {
        taskExecutor.getSerialTaskExecutor().execute(runnable);
    }

    public static CoroutineDispatcher asCoroutineDispatcher(TaskExecutor taskExecutor) {
        return ExecutorsKt.from(taskExecutor.getSerialTaskExecutor());
    }
}
