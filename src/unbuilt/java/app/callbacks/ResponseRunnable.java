/*
 * Holds no state besides three final fields set once in the constructor, so running it repeatedly
 * repeats the same call.
 */
package app.callbacks;

import com.yandex.mobile.ads.impl.nu;

// Runs one of two qe.a_2 handlers with the captured owner and response, chosen by kind.
public final class ResponseRunnable implements Runnable {
    public final int kind;
    public final com.yandex.mobile.ads.impl.qe.a_2 owner;
    public final nu response;

    public ResponseRunnable(final com.yandex.mobile.ads.impl.qe.a_2 owner, final nu response, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.response = response;
    }

    @Override
    public final void run() {
        // kind 0 calls a; every other value, negatives included, calls f.
        switch (this.kind) {
            case 0:
                com.yandex.mobile.ads.impl.qe.a_2.a(this.owner, this.response);
                return;
            default:
                com.yandex.mobile.ads.impl.qe.a_2.f(this.owner, this.response);
        }
    }
}
