/*
 * The constructor only stores its arguments; nothing is checked or called until run.
 */
package app.callbacks;

import android.content.Context;

import com.applovin.impl.yp;

import java.lang.ref.WeakReference;

/** Calls {@code yp.i} with the captured reference, ad, SDK instance, context and flag. */
public final class AdLoadRunnable implements Runnable {
    /**
     * Fields are typed Object and cast back in run, so an ad, SDK or context of the wrong type is
     * not caught at construction but throws ClassCastException when run is called.
     */
    public final Object adRef;
    public final Object ad;
    public final Object sdk;
    public final Object context;
    public final boolean enabled;

    public AdLoadRunnable(final WeakReference adRef, final Object ad, final Object sdk, final Object context, final boolean enabled) {
        this.adRef = adRef;
        this.ad = ad;
        this.sdk = sdk;
        this.context = context;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        yp.i((WeakReference)this.adRef, (com.applovin.impl.sdk.ad.b)this.ad, (com.applovin.impl.sdk.j)this.sdk, (Context)this.context, this.enabled);
    }
}
