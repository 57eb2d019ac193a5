/*
 * Runnable that, when run, passes the stored mediation, container, lifecycle and activity, in that
 * order, to static g.n when kind is 0, or to g.r for any other kind.
 */
package app.callbacks;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import com.applovin.impl.mediation.g;

public final class MediationTask implements Runnable {
    public final int kind;
    public final g mediation;
    public final ViewGroup container;
    public final Lifecycle lifecycle;
    public final Activity activity;

    /**
     * The constructor only stores references and checks none for null, so a null goes straight to
     * the chosen static method; the Activity stays referenced for as long as this task does.
     */
    public MediationTask(g mediation, ViewGroup viewGroup, Lifecycle lifecycle, Activity activity, int kind) {
        this.kind = kind;
        this.mediation = mediation;
        this.container = viewGroup;
        this.lifecycle = lifecycle;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ViewGroup viewGroup = this.container;
        g mediation = this.mediation;
        Activity activity = this.activity;
        Lifecycle lifecycle = this.lifecycle;
        switch (kind) {
            case 0:
                g.n(mediation, viewGroup, lifecycle, activity);
                return;
            default:
                g.r(mediation, viewGroup, lifecycle, activity);
                return;
        }
    }
}
