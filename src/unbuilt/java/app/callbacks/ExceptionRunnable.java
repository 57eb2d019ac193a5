package app.callbacks;

// Runs one of two qe.a_2 handlers with the captured owner and exception, chosen by kind.
public final class ExceptionRunnable implements Runnable {
    public final int kind;
    public final com.yandex.mobile.ads.impl.qe.a_2 owner;
    public final Exception error;

    public ExceptionRunnable(final com.yandex.mobile.ads.impl.qe.a_2 owner, final Exception error, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {
        // Only kind 0 calls d; every other kind, including unexpected values, falls through to e.
        switch (this.kind) {
            default:
                com.yandex.mobile.ads.impl.qe.a_2.e(this.owner, this.error);
                return;
            case 0:
                com.yandex.mobile.ads.impl.qe.a_2.d(this.owner, this.error);
        }
    }
}
