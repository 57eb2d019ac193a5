/*
 * Callback that captures source, slot, startTime and endTime, and on invoke forwards them together
 * with the received value, cast to wa, to static bv.h when kind is 0 or to bv.v otherwise.
 */
package app.callbacks;

import com.yandex.mobile.ads.impl.bv;
import com.yandex.mobile.ads.impl.el0;
import com.yandex.mobile.ads.impl.wa;

public final class ResultCallback2 implements el0.a_2 {
    public final int kind;
    public final wa.a_2 source;
    public final int slot;
    public final long startTime;
    public final long endTime;

    public ResultCallback2(wa.a_2 source, int slot, long startTime, long endTime, int kind) {
        this.kind = kind;
        this.source = source;
        this.slot = slot;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final void invoke(Object value) {
        switch (this.kind) {
            case 0:
                // A value that is not a wa throws ClassCastException before the delegate runs,
                // while null passes the cast unchanged.
                bv.h(this.source, this.slot, this.startTime, this.endTime, (wa) value);
                return;
            default:
                bv.v(this.source, this.slot, this.startTime, this.endTime, (wa) value);
                return;
        }
    }
}
