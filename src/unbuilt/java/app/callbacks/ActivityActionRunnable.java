/*
 * A Runnable that defers one of four static g handlers until run, each called with the owner and
 * the Activity captured at construction.
 */
package app.callbacks;

import android.app.Activity;

// Runs one of four g handlers with the captured Activity, chosen by kind.
public final class ActivityActionRunnable implements Runnable {
    /**
     * Selects the handler in run: 0 calls p, 1 calls w, 2 calls a, and 3 or any other value,
     * negatives included, calls v.
     */
    public final int kind;
    public final com.applovin.impl.mediation.g owner;
    public final Activity activity;

    public ActivityActionRunnable(final com.applovin.impl.mediation.g owner, final Activity activity, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                com.applovin.impl.mediation.g.p(this.owner, this.activity);
                return;
            case 1:
                com.applovin.impl.mediation.g.w(this.owner, this.activity);
                return;
            case 2:
                com.applovin.impl.mediation.g.a(this.owner, this.activity);
                return;
            default:
                com.applovin.impl.mediation.g.v(this.owner, this.activity);
        }
    }
}
