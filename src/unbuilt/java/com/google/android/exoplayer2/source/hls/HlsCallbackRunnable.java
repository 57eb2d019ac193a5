/*
 * Defers one of three actions until run is called; kind selects the action, and target is cast to
 * the type that action expects.
 */
package com.google.android.exoplayer2.source.hls;

public final class HlsCallbackRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public HlsCallbackRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((HlsSampleStreamWrapper) target).r();
                return;
            case 1:
                ((HlsSampleStreamWrapper) target).C = true;
                ((HlsSampleStreamWrapper) target).r();
                return;
            // Every kind besides 0 and 1 lands here, so target must then be a Callback.
            default:
                ((HlsSampleStreamWrapper.Callback) target).onPrepared();
                return;
        }
    }
}
