/*
 * Wraps an inflated rounded layout that holds a content view and an image view, and paints the
 * image view's backdrop from a shown bitmap. The constructor inflates the layout and finds the
 * children. It then sets up the content layout according to the enabled flag, applies the mode's
 * starting colour, and records the time of every layout pass. showBitmap derives a background
 * bitmap, a dominant colour or both, then applies them at once or animates them depending on how
 * long ago the last layout ran. The enabled flag gates both methods that post work to the image
 * view.
 */
package sg.bigo.ads.ad.interstitial.multi_img.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import sg.bigo.ads.ad.interstitial.InterstitialConstants;
import sg.bigo.ads.ad.interstitial.multi_img.MultiImgAdListener;
import sg.bigo.ads.common.anim.ColorAnimUtils;
import sg.bigo.ads.common.anim.ColorAnimUtils.AnimCallback;
import sg.bigo.ads.common.utils.BitmapUtils;
import sg.bigo.ads.common.utils.DisplayUtils;
import sg.bigo.ads.common.utils.ViewInflater;
import sg.bigo.ads.common.utils.ViewUtils;
import sg.bigo.ads.common.view.AdImageView;
import sg.bigo.ads.common.view.FixContentFrameLayout;
import sg.bigo.ads.common.view.RoundedFrameLayout;

/**
 * T is the type the content view is cast to; the cast in the constructor is unchecked, so a wrong
 * T only fails where the view is used as T.
 */
public abstract class BaseMultiImgView<T extends View> {
    // Minimum time since the last layout pass before colour changes are animated.
    public static long animThreshold = 300L;
    /**
     * Length in milliseconds of both the alpha fade and the tint animation, returned by each
     * callback's getDuration.
     */
    public static long animDuration = 500L;
    /**
     * Upper end of the alpha fade, and the alpha applied directly when no animation runs.
     */
    public static int maxAlpha = InterstitialConstants.MAX_ALPHA;
    /**
     * Tag key under which the root layout stores this object, so code holding only the view can
     * reach it.
     */
    public static int viewTagKey = -188383023;
    public Bitmap bitmap;
    public final FixContentFrameLayout contentLayout;
    @NonNull
    public final T contentView;
    /**
     * Fixed at construction; when false, background posts are skipped and the content layout does
     * not fix its content size.
     */
    private final boolean enabled;
    public final AdImageView imageView;
    /**
     * Drives the tint colour; kept so that a later showBitmap can cancel one still running.
     */
    private ValueAnimator imageAnimator;
    public ThemeItemClickListener listener;
    /**
     * Drives the alpha fade; kept so that a later showBitmap can cancel one still running.
     */
    private ValueAnimator valueAnimator;
    protected int mode;
    protected final Context context;
    protected final int viewType;
    @NonNull
    public final RoundedFrameLayout rootLayout;
    protected MultiImgAdListener adListener;
    /**
     * Elapsed-realtime of the last global layout pass; 0 means no layout yet, which makes
     * showBitmap apply effects without animating.
     */
    private long lastShownTime = 0L;
    public int tintColor;
    public int alpha;
    public int overlayColor;

    public BaseMultiImgView(Context context, MultiImgAdListener multiImgAdListener, boolean enabled, int mode, int viewType, @LayoutRes int layoutId, @IdRes int contentLayoutId, @IdRes int contentViewId, @IdRes int imageViewId) {
        RoundedFrameLayout roundedFrameLayout = (RoundedFrameLayout) ViewInflater.inflate(context, layoutId, null, false);
        this.rootLayout = (RoundedFrameLayout) roundedFrameLayout;
        this.context = context;
        this.enabled = enabled;
        this.viewType = viewType;
        this.contentLayout = (FixContentFrameLayout)roundedFrameLayout.findViewById(contentLayoutId);
        this.contentView = (T)roundedFrameLayout.findViewById(contentViewId);
        this.imageView = (AdImageView)roundedFrameLayout.findViewById(imageViewId);
        // Must run after the child lookups because it reads contentLayout and isEnabled; setMode
        // likewise needs imageView and enabled already set.
        attachAdListener(multiImgAdListener);
        setMode(mode);
        this.alpha = maxAlpha;
        // Refreshed on every layout pass, so showBitmap measures time since the most recent
        // layout, not since construction.
        ViewUtils.addOnGlobalLayoutListener(roundedFrameLayout, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                BaseMultiImgView.this.lastShownTime = SystemClock.elapsedRealtime();
            }
        });
        roundedFrameLayout.setTag(viewTagKey, this);
    }

    /**
     * Does nothing when disabled; otherwise it queues a BitmapUpdateRunnable on the image view
     * carrying the bitmap and alpha.
     */
    public static void postBitmapUpdate(BaseMultiImgView view, Bitmap bitmap, int alpha) {
        if (view.isEnabled()) {
            view.imageView.post(new BitmapUpdateRunnable(view, bitmap, alpha));
        }
    }

    /**
     * Mode 1 posts opaque white, 2 opaque black, and Integer.MIN_VALUE transparent. Mode 4 is kept
     * without a colour change, and any other value is stored as 3. Example: setMode(7) posts
     * nothing and leaves mode 3.
     */
    public final void setMode(int m) {
        if (m != Integer.MIN_VALUE) {
            if (m != 1) {
                if (m != 2) {
                    if (m != 4) {
                        m = 3;
                    }
                } else {
                    postBackgroundColor(-16777216);
                }
            } else {
                postBackgroundColor(-1);
            }
        } else {
            postBackgroundColor(0);
        }
        this.mode = m;
    }

    /**
     * Ignores non-positive sizes and only calls setLayoutParams when the size changes, so
     * repeating the same size triggers no relayout.
     */
    public final void resizeContent(int newW, int newH) {
        if (newW > 0 && newH > 0) {
            // The content view's params must be FixLayoutParams or this cast throws.
            FixContentFrameLayout.FixLayoutParams contentLayoutParams = (FixContentFrameLayout.FixLayoutParams) this.contentView.getLayoutParams();
            if (contentLayoutParams.contentWidth != newW || contentLayoutParams.contentHeight != newH) {
                contentLayoutParams.contentWidth = newW;
                contentLayoutParams.contentHeight = newH;
                this.contentView.setLayoutParams(contentLayoutParams);
            }
        }
    }

    /**
     * When enabled, the content layout is centred, wraps its content with a 12 dp margin on each
     * side, and turns on fixed-content sizing. Otherwise its params are untouched and fixed sizing
     * is off.
     */
    public final void attachAdListener(MultiImgAdListener multiImgAdListener) {
        this.adListener = multiImgAdListener;
        FixContentFrameLayout contentLayout;
        boolean fixContent;
        if (!isEnabled()) {
            contentLayout = this.contentLayout;
            fixContent = false;
        } else {
            int dpMargin = DisplayUtils.dpToPx(this.context, 12);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.contentLayout.getLayoutParams();
            layoutParams.gravity = 17;
            layoutParams.topMargin = dpMargin;
            layoutParams.leftMargin = dpMargin;
            layoutParams.rightMargin = dpMargin;
            layoutParams.bottomMargin = dpMargin;
            layoutParams.height = -2;
            layoutParams.width = -2;
            this.contentLayout.setLayoutParams(layoutParams);
            contentLayout = this.contentLayout;
            fixContent = true;
        }
        contentLayout.setFixContent(fixContent);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Applied through the image view's message queue rather than directly; nothing is queued when
     * disabled.
     */
    public final void postBackgroundColor(final int color) {
        if (!isEnabled()) {
            return;
        }
        this.imageView.post(new Runnable() {
            @Override
            public final void run() {
                BaseMultiImgView.this.imageView.setBackgroundColor(color);
            }
        });
    }

    /**
     * Applies up to two effects: a background bitmap with an alpha fade when mode or viewType is
     * 4, and a dominant-colour tint when mode or viewType is 3. When neither applies, the
     * listener's onStart is called at once.
     */
    public final void showBitmap(final Bitmap bitmap) {
        long elapsedRealtime = this.lastShownTime != 0 ? SystemClock.elapsedRealtime() - this.lastShownTime : 0L;
        boolean needsColorBackground = true;
        // Example: a layout at 10000 ms and a call at 10500 ms give 500, which is above 300, so
        // effects animate. A call before any layout gives 0, so they apply at once.
        boolean shouldAnimate = elapsedRealtime > animThreshold;
        boolean needsBitmapBackground = this.mode == 4 || this.viewType == 4;
        if (needsBitmapBackground) {
            this.bitmap = BitmapUtils.createBackgroundBitmap(this.context, bitmap);
            if (this.viewType == 4) {
                // viewType 4 tints with the background bitmap's main colour, falling back to
                // black; mode 4 alone always uses black.
                this.overlayColor = ColorAnimUtils.getMainColor(this.bitmap, -16777216);
            } else {
                this.overlayColor = -16777216;
            }
            AnimCallback multiImgView = new AnimCallback() {
                @Override
                public final boolean onUpdate(int color) {
                    BaseMultiImgView.this.alpha = color;
                    // Only mode 4 pushes the bitmap to the view; viewType 4 under another mode
                    // just stores the alpha for the listener to read.
                    if (BaseMultiImgView.this.mode == 4) {
                        BaseMultiImgView multiImgView2 = BaseMultiImgView.this;
                        postBitmapUpdate(multiImgView2, BaseMultiImgView.this.bitmap, multiImgView2.alpha);
                    }
                    if (BaseMultiImgView.this.listener != null) {
                        BaseMultiImgView.this.listener.onUpdate();
                    }
                    return super.onUpdate(color);
                }

                @Override
                public final void onEnd(int color) {
                    if (BaseMultiImgView.this.listener != null) {
                        // The end of the fade is reported through onStart.
                        BaseMultiImgView.this.listener.onStart();
                    }
                }

                @Override
                public final long getDuration() {
                    return BaseMultiImgView.animDuration;
                }
            };
            // Without animation, the final alpha and the end callback run synchronously on this
            // thread.
            if (!shouldAnimate) {
                multiImgView.onUpdate(maxAlpha);
                multiImgView.onEnd(maxAlpha);
            } else {
                ValueAnimator valueAnimator = this.valueAnimator;
                if (valueAnimator != null) {
                    // Cancelled first so that two fades never write alpha at once.
                    valueAnimator.cancel();
                }
                ValueAnimator ofInt = ValueAnimator.ofInt(0, maxAlpha);
                this.valueAnimator = ofInt;
                ofInt.setInterpolator(new LinearInterpolator());
                this.valueAnimator.addUpdateListener(new AnimUpdateListener(this, multiImgView));
                this.valueAnimator.addListener(new AnimStartListener(this, multiImgView));
                // A negative duration leaves the animator's default length.
                if (multiImgView.getDuration() >= 0) {
                    this.valueAnimator.setDuration(multiImgView.getDuration());
                }
                this.valueAnimator.start();
            }
        }
        // The tint is needed only when viewType or mode is 3.
        if (this.viewType != 3 && this.mode != 3) {
            needsColorBackground = false;
        }
        if (needsColorBackground) {
            // Taken from the bitmap passed in, not from the derived background bitmap.
            int dominantColor = ColorAnimUtils.getMainColor(bitmap, -16777216);
            AnimCallback animCallback = new AnimCallback() {
                @Override
                public final boolean onUpdate(int color) {
                    BaseMultiImgView.this.tintColor = color;
                    if (BaseMultiImgView.this.mode == 3) {
                        // Only mode 3 paints the tint; viewType 3 under another mode just stores
                        // tintColor.
                        BaseMultiImgView.this.postBackgroundColor(BaseMultiImgView.this.tintColor);
                    }
                    if (BaseMultiImgView.this.listener != null) {
                        BaseMultiImgView.this.listener.onUpdate();
                    }
                    return super.onUpdate(color);
                }

                @Override
                public final void onEnd(int color) {
                    if (BaseMultiImgView.this.listener != null) {
                        BaseMultiImgView.this.listener.onStart();
                    }
                }

                @Override
                public final long getDuration() {
                    return BaseMultiImgView.animDuration;
                }
            };
            if (!shouldAnimate) {
                if (this.imageAnimator != null) {
                    this.imageAnimator.cancel();
                }
                animCallback.onUpdate(dominantColor);
                animCallback.onEnd(dominantColor);
                // Returns early; the tint's own onEnd has already notified the listener.
                return;
            }
            ValueAnimator currentImageAnimator = this.imageAnimator;
            if (currentImageAnimator != null) {
                currentImageAnimator.cancel();
            }
            // Wrapped so that ColorAnimUtils reports each step and the end back to animCallback.
            this.imageAnimator = ColorAnimUtils.animateBackgroundColor(this.imageView, dominantColor, new DelegatingAnimCallback(this, animCallback));
        } else if (!needsBitmapBackground) {
            ThemeItemClickListener itemListener = this.listener;
            if (itemListener != null) {
                itemListener.onStart();
            }
        }
    }

    /**
     * onUpdate fires on each alpha or tint step. onStart fires when an effect finishes or is
     * applied directly, or immediately when no effect applies.
     */
    public interface ThemeItemClickListener {
        void onStart();

        void onUpdate();
    }
}
