/*
 * Runnable that passes its stored target to static qg.a when kind is 0, and to qg.b for every
 * other kind, negative values included.
 */
package app.callbacks;

import com.applovin.impl.qg;

public final class MediationUpdateTask implements Runnable {
    public final int kind;
    public final qg target;

    public MediationUpdateTask(qg target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        qg target = this.target;
        switch (kind) {
            case 0:
                qg.a(target);
                return;
            default:
                qg.b(target);
                return;
        }
    }
}
