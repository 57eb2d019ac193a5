/*
 * The constructor overload used fixes which r0 method receives events; a only casts the argument
 * and forwards it.
 */
package app.callbacks;

/** Forwards an {@code s0} to {@code r0.j} or {@code r0.T} together with the captured listener, index and time. */
public final class TimedEventCallback implements com.applovin.impl.hc.a_2 {
    public final int kind;
    public final com.applovin.impl.s0.a_2 callback;
    public final int index;
    public final long time;

    /**
     * Example: (cb, 3, 100L) sets kind 0 and calls r0.j(cb, 3, 100L, s0), while (cb, 100L, 3) sets
     * kind 1 and calls r0.T. Two int literals match both overloads and don't compile.
     */
    public TimedEventCallback(final com.applovin.impl.s0.a_2 callback, final int index, final long time) {
        this.kind = 0;
        this.callback = callback;
        this.index = index;
        this.time = time;
    }

    public TimedEventCallback(final com.applovin.impl.s0.a_2 callback, final long time, final int index) {
        this.kind = 1;
        this.callback = callback;
        this.time = time;
        this.index = index;
    }

    @Override
    public final void a(final Object o) {
        switch (this.kind) {
            default:
                com.applovin.impl.r0.T(this.callback, this.index, this.time, (com.applovin.impl.s0)o);
                return;
            case 0:
                com.applovin.impl.r0.j(this.callback, this.index, this.time, (com.applovin.impl.s0)o);
        }
    }
}
