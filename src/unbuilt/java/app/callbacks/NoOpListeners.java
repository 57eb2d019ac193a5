package app.callbacks;

import com.yandex.mobile.ads.impl.yt1;

import java.util.List;

/** Does nothing with the given list. */
public abstract class NoOpListeners {
    /**
     * Both arguments are ignored, so calling this has no effect.
     */
    public static void notifyUpdate(yt1 ytVar, List list) {
    }
}
