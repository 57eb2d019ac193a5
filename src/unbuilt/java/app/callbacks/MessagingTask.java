/*
 * Runnable that defers one of three static FirebaseMessaging calls. Each is given the messaging
 * instance and a TaskCompletionSource captured at construction: k for kind 0, c for kind 1, and e
 * for any other kind.
 */
package app.callbacks;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

public final class MessagingTask implements Runnable {
    public final int kind;
    public final FirebaseMessaging messaging;
    /**
     * This class only hands the completion source to the delegate and never completes it itself,
     * so whether its task finishes depends on the chosen static method.
     */
    public final TaskCompletionSource taskSource;

    public MessagingTask(FirebaseMessaging firebaseMessaging, TaskCompletionSource taskCompletionSource, int kind) {
        this.kind = kind;
        this.messaging = firebaseMessaging;
        this.taskSource = taskCompletionSource;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        TaskCompletionSource taskCompletionSource = this.taskSource;
        FirebaseMessaging firebaseMessaging = this.messaging;
        switch (kind) {
            case 0:
                FirebaseMessaging.k(firebaseMessaging, taskCompletionSource);
                return;
            case 1:
                FirebaseMessaging.c(firebaseMessaging, taskCompletionSource);
                return;
            default:
                FirebaseMessaging.e(firebaseMessaging, taskCompletionSource);
                return;
        }
    }
}
