/*
 * Adapts View.OnLayoutChangeListener to the static layout-change handlers of two widget classes,
 * with the target and the handler chosen at construction.
 */
package app.callbacks;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.monetization.ads.nativeads.view.pager.MultiBannerControlsContainer;

/** Forwards layout changes to a CarouselLayoutManager (kinds 0 and 1) or a MultiBannerControlsContainer (any other kind). */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    /**
     * target must match kind, or the cast in onLayoutChange throws ClassCastException on the first
     * layout pass.
     */
    public LayoutChangeListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(final View view, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        switch (this.kind) {
            case 0:
                CarouselLayoutManager.b((CarouselLayoutManager)this.target, view, n, n2, n3, n4, n5, n6, n7, n8);
                return;
            case 1:
                CarouselLayoutManager.b((CarouselLayoutManager)this.target, view, n, n2, n3, n4, n5, n6, n7, n8);
                return;
            default:
                MultiBannerControlsContainer.b((MultiBannerControlsContainer)this.target, view, n, n2, n3, n4, n5, n6, n7, n8);
        }
    }
}
