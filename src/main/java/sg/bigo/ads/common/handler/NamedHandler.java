/*
 * An Android Handler bound to a given Looper that keeps a name only for its text form, while
 * message dispatch and timed sending pass straight to the base Handler.
 */
package sg.bigo.ads.common.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.callbacks.ExpressionHelpers;

public final class NamedHandler extends Handler {

    /**
     * Set once by the constructor and read only by toString.
     */
    private String name;

    public NamedHandler(String name, Looper looper) {
        super(looper);
        this.name = name;
    }

    @Override
    public final void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
    }

    @Override
    public final boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public final String toString() {
        return ExpressionHelpers.appendTwo(new StringBuilder("HandlerEx ("), this.name, ") {}");
    }
}
