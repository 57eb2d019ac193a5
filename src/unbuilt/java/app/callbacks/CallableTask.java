/*
 * Callable that packs six deferred library calls into one class. Kind picks the call, and target
 * is cast to the type that branch needs, so the type of the returned object depends on kind.
 */
package app.callbacks;

import androidx.work.impl.utils.IdGenerator;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.remoteconfig.RemoteConfigComponent;
import com.google.firebase.remoteconfig.internal.ConfigStorageClient;
import com.vungle.ads.internal.VungleInternal;
import com.vungle.ads.internal.session.UnclosedAdDetector;

import java.io.IOException;
import java.util.concurrent.Callable;

import kotlin.Lazy;

public final class CallableTask implements Callable {
    public final int kind;
    public final Object target;

    public CallableTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The throws IOException clause lets a checked failure from a delegate reach whoever runs the
     * Callable.
     */
    @Override
    public final Object call() throws IOException {
        int kind = this.kind;
        Object target = this.target;
        // A target of the wrong type for its kind throws ClassCastException when call runs, not at
        // construction. Kinds 5 and above, and negative kinds, take the last branch.
        switch (kind) {
            case 0:
                return IdGenerator.b((IdGenerator) target);
            case 1:
                return FirebaseInstallations.e((FirebaseInstallations) target);
            case 2:
                return ((RemoteConfigComponent) target).getDefault();
            case 3:
                return ((ConfigStorageClient) target).read();
            case 4:
                return VungleInternal.a((Lazy) target);
            default:
                return UnclosedAdDetector.c((UnclosedAdDetector) target);
        }
    }
}
