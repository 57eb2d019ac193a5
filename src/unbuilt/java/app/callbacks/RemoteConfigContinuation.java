/*
 * Acts as both a success continuation and a plain continuation for tasks tied to one
 * FirebaseRemoteConfig. The first passes the result to FirebaseRemoteConfig.f, and the second
 * passes the whole task to FirebaseRemoteConfig.i.
 */
package app.callbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public final class RemoteConfigContinuation implements SuccessContinuation, Continuation {
  private final FirebaseRemoteConfig remoteConfig;
  public RemoteConfigContinuation(FirebaseRemoteConfig remoteConfig) {
    this.remoteConfig = remoteConfig;
  }
  @NonNull
  @Override
  public final Task then(@Nullable Object object) {
    // Void has no instances, so only null passes this cast; any other object throws
    // ClassCastException.
    return FirebaseRemoteConfig.f(this.remoteConfig, (Void) object);
  }
  @Override
  public final Object then(@NonNull Task task) {
    return FirebaseRemoteConfig.i(this.remoteConfig, task);
  }
}
