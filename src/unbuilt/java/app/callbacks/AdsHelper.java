/*
 * Abstract holder of a static method that takes a target and an event and returns at once.
 */
package app.callbacks;

import com.yandex.mobile.ads.impl.q91;
import com.yandex.mobile.ads.impl.re;

public abstract class AdsHelper {
    public static void reportAdEvent(re target, q91 event) {
    }
}
