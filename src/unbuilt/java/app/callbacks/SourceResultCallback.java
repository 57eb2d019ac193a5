/*
 * The four captured values are final and set once. a chooses its target only by kind, which the
 * constructor takes directly rather than from argument order.
 */
package app.callbacks;

import com.applovin.impl.q5;

/** Forwards an {@code s0} to {@code r0.n} or {@code r0.v} together with the captured listener, source and extra. */
public final class SourceResultCallback implements com.applovin.impl.hc.a_2 {
    public final com.applovin.impl.f9 source;
    public final int kind;
    public final q5 extra;
    public final com.applovin.impl.s0.a_2 callback;

    public SourceResultCallback(final com.applovin.impl.s0.a_2 callback, final com.applovin.impl.f9 source, final q5 extra, final int kind) {
        this.kind = kind;
        this.callback = callback;
        this.source = source;
        this.extra = extra;
    }

    @Override
    public final void a(final Object o) {
        // kind 0 forwards to r0.n, and any other value, negatives included, to r0.v. The argument
        // must be an s0 or null, else ClassCastException.
        switch (this.kind) {
            default:
                com.applovin.impl.r0.v(this.callback, this.source, this.extra, (com.applovin.impl.s0)o);
                return;
            case 0:
                com.applovin.impl.r0.n(this.callback, this.source, this.extra, (com.applovin.impl.s0)o);
        }
    }
}
