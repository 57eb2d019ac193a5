/*
 * Runnable that passes its stored holder to static ih0.d when kind is 0 and to ih0.c for any other
 * kind, so kind 0 maps to d, not c.
 */
package app.callbacks;

import com.yandex.mobile.ads.impl.ih0;

public final class SdkTask implements Runnable {
    public final int kind;
    public final ih0 holder;

    public SdkTask(ih0 holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ih0 holder = this.holder;
        switch (kind) {
            case 0:
                ih0.d(holder);
                return;
            default:
                ih0.c(holder);
                return;
        }
    }
}
