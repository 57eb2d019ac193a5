/*
 * The constructor overload chosen fixes the target method for the instance's lifetime. invoke does
 * nothing but cast and forward.
 */
package app.callbacks;

import com.yandex.mobile.ads.impl.bv;
import com.yandex.mobile.ads.impl.el0;

/** Forwards a {@code wa} to {@code bv.q} or {@code bv.R} together with the captured listener, index and time. */
public final class DeferredCallback implements el0.a_2 {
    public final long time;
    public final int kind;
    public final int index;
    public final com.yandex.mobile.ads.impl.wa.a_2 callback;

    /**
     * Argument order picks the kind: new DeferredCallback(cb, 5L, 2) sets kind 0 and later calls
     * bv.q(cb, 2, 5L, wa), while (cb, 2, 5L) sets kind 1 and calls bv.R. With two int literals the
     * call is ambiguous and won't compile, so one argument must be a long.
     */
    public DeferredCallback(final com.yandex.mobile.ads.impl.wa.a_2 callback, final long time, final int index) {
        this.kind = 0;
        this.callback = callback;
        this.time = time;
        this.index = index;
    }

    public DeferredCallback(final com.yandex.mobile.ads.impl.wa.a_2 callback, final int index, final long time) {
        this.kind = 1;
        this.callback = callback;
        this.index = index;
        this.time = time;
    }

    @Override
    public final void invoke(final Object o) {
        switch (this.kind) {
            default:
                bv.R(this.callback, this.index, this.time, (com.yandex.mobile.ads.impl.wa)o);
                return;
            case 0:
                bv.q(this.callback, this.index, this.time, (com.yandex.mobile.ads.impl.wa)o);
        }
    }
}
