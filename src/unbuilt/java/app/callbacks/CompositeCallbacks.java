/*
 * One stateless object implements many SDK callback interfaces at once, so a single instance can
 * be registered wherever any of them is needed. Most methods are empty or forward straight to a
 * static SDK helper. The DRM provider is the only one that handles failures.
 */
package app.callbacks;

import android.graphics.drawable.ColorDrawable;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Space;

import com.applovin.impl.xq;
import com.applovin.impl.ye;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.exoplayer2.drm.DummyExoMediaDrm;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.gms.tasks.OnFailureListener;
import com.yandex.div.core.Div2ImageStubProvider;
import com.yandex.div.core.DivCustomViewFactory;
import com.yandex.div.core.DivTooltipRestrictor;
import com.yandex.div.core.DivVisibilityChangeListener;
import com.yandex.div.core.view2.Div2View;
import com.yandex.div.internal.Log;
import com.yandex.div.json.ParsingErrorLogger;

import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

/** Shared no-op and forwarding implementations of several SDK callback interfaces. */
public final class CompositeCallbacks implements Div2ImageStubProvider, DivCustomViewFactory, DivTooltipRestrictor,
        DivVisibilityChangeListener, ExoMediaDrm.Provider, ParsingErrorLogger, OnFailureListener,
        TransportScheduleCallback, com.applovin.impl.r4, com.applovin.impl.xa.a_2, com.applovin.impl.o2.a_2,
        com.applovin.impl.o8, com.applovin.impl.we.a_2 {
    @Override public com.applovin.impl.o2 a(Bundle b) { return xq.b(b); }
    /**
     * Anything other than a Long or null throws ClassCastException before ye.c is reached.
     */
    @Override public Object a_8(Object o) { return ye.c((Long) o); }
    @Override public void a(Div2View view) {
 Space s = new Space(view.getContext()); }
    @Override public boolean a(int i, int i2, int i3, int i4, int i5) { return com.applovin.impl.xa.c(i, i2, i3, i4, i5); }
    @Override public com.applovin.impl.k8[] a() { return com.applovin.impl.yc.i(); }
    @Override public com.applovin.impl.k8[] a(Uri u, Map m) { return ExtractorProviders.getExtractors(this,u,m); }
    /**
     * Only objects of the a7.a_2 type are accepted; others throw ClassCastException before a() is
     * called.
     */
    @Override public void accept(Object o) { ((com.applovin.impl.a7.a_2) o).a(); }
    /**
     * The int is a packed ARGB color, so each call yields a new single-colour drawable.
     */
    @Override public ColorDrawable b(int i) { return new ColorDrawable(i); }
    @Override public void c(Exception e) {}
    @Override public void d() {}
    /**
     * Reading Log.a initializes the Log class; the message and exception themselves are ignored.
     */
    @Override public void e(String s, Exception e) { int i = Log.a; }
    @Override public void f() {}
    @Override public void g() {}
    @Override public void h(Exception e) { int i = Log.a; }
    // Falls back to a dummy DRM when the framework DRM can't be created.
    @Override public ExoMediaDrm i(UUID uuid) {
        try {
            return new FrameworkMediaDrm(uuid);
        } catch (UnsupportedSchemeException e) {
            // An unsupported scheme and any other construction failure end the same way: both fall
            // through to the log line and the dummy below.
            new UnsupportedDrmException(1, e);
        } catch (Exception e2) {
            new UnsupportedDrmException(2, e2);
        }
        com.google.android.exoplayer2.util.Log.c("FrameworkMediaDrm", "Failed to instantiate a FrameworkMediaDrm for uuid: " + uuid + ".");
        return new DummyExoMediaDrm();
    }
    /**
     * The exception's toString is appended to the message, so a null exception logs as "null".
     */
    @Override public void onFailure(Exception e) { Timber.a.a("[launch] [rc] fetch failed, " + e); }
}
