/*
 * Serves two listener interfaces over one untyped target.
 */
package app.callbacks;

import android.animation.Animator;

import androidx.core.view.accessibility.AccessibilityManagerCompat;

import com.google.android.material.animation.AnimatableView;
import com.google.android.material.search.SearchBar;

/** Restarts the wrapped animator when an animation ends, or passes touch-exploration changes to the wrapped SearchBar. */
public final class AnimationEndListener implements AccessibilityManagerCompat.TouchExplorationStateChangeListener, AnimatableView.Listener {
    /**
     * Must be an Animator if this is registered as an AnimatableView listener, and a SearchBar if
     * it is registered for touch-exploration changes; otherwise the cast in that callback throws
     * ClassCastException.
     */
    public final Object target;

    public AnimationEndListener(final Object target) {
        this.target = target;
    }

    @Override
    public final void onAnimationEnd() {
        ((Animator)this.target).start();
    }

    @Override
    public final void onTouchExplorationStateChanged(final boolean enabled) {
        SearchBar.a((SearchBar)this.target, enabled);
    }
}
