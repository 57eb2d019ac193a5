/*
 * Adapts a Callable into a Tasks continuation: when the previous task completes, then hands both
 * to a CrashlyticsWorker method and returns its result as the continuation's value.
 */
package app.callbacks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.CrashlyticsWorker;

import java.util.concurrent.Callable;

/** Continuation that passes the wrapped Callable and the finished task to CrashlyticsWorker. */
public final class CallableContinuation implements Continuation {
    public final int kind;
    public final Callable callable;

    public CallableContinuation(final Callable callable, final int kind) {
        this.kind = kind;
        this.callable = callable;
    }

    @Override
    public final Object then(final Task task) {
        // kind 0 selects e; every other value, negatives included, selects d.
        switch (this.kind) {
            default:
                return CrashlyticsWorker.d(this.callable, task);
            case 0:
                return CrashlyticsWorker.e(this.callable, task);
        }
    }
}
