/*
 * Forwards colour-animation callbacks to a wrapped callback, letting showBitmap hand its tint
 * callback to ColorAnimUtils.animateBackgroundColor. Each method tolerates a null delegate.
 */
package sg.bigo.ads.ad.interstitial.multi_img.view;

import sg.bigo.ads.common.anim.ColorAnimUtils;

final class DelegatingAnimCallback extends ColorAnimUtils.AnimCallback {
    final ColorAnimUtils.AnimCallback delegate;
    final BaseMultiImgView view;

    public DelegatingAnimCallback(BaseMultiImgView baseView, ColorAnimUtils.AnimCallback animCallback) {
        this.view = baseView;
        this.delegate = animCallback;
    }

    @Override
    public final boolean onUpdate(int i) {
        ColorAnimUtils.AnimCallback animCallback = this.delegate;
        if (animCallback != null) {
            animCallback.onUpdate(i);
        }
        return true;
    }

    @Override
    public final void onEnd(int i) {
        ColorAnimUtils.AnimCallback animCallback = this.delegate;
        if (animCallback != null) {
            animCallback.onEnd(i);
        }
    }

    @Override
    public final long getDuration() {
        ColorAnimUtils.AnimCallback animCallback = this.delegate;
        if (animCallback != null) {
            return animCallback.getDuration();
        }
        // -1 when there is no delegate.
        return -1L;
    }
}
