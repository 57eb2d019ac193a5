/*
 * Forwards each lifecycle event, with its owner, to one of two static ComponentActivity methods
 * chosen by a kind fixed at construction: kind 0 goes to m, and every other value to o. The
 * observer keeps no state beyond the activity and the kind.
 */
package app.callbacks;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ActivityStateObserver implements LifecycleEventObserver {
  private final int kind;
  private final ComponentActivity activity;

  public ActivityStateObserver(ComponentActivity componentActivity, int i) {
    this.kind = i;
    this.activity = componentActivity;
  }

  @Override
  public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
    int i = this.kind;
    ComponentActivity componentActivity = this.activity;
    switch (i) {
      case 0:
        ComponentActivity.m(componentActivity, lifecycleOwner, event);
        return;
      default:
        ComponentActivity.o(componentActivity, lifecycleOwner, event);
    }
  }
}
