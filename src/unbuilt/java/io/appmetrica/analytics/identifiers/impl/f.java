/*
 * Resolves and binds a service described by an Intent, then turns the returned IBinder into a T
 * with the supplied converter. Call a(context) for the converted result. b(context) passes the
 * context to the same e instance and ignores any Throwable it throws.
 */
package io.appmetrica.analytics.identifiers.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import androidx.annotation.VisibleForTesting;
import androidx.customview.poolingcontainer.rmc.ALuwYLcNEMQ;

import io.appmetrica.analytics.coreutils.internal.services.SafePackageManager;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class f<T> {

    @NotNull
    private final e a;
    private final Function1<IBinder, T> b;
    private final String c;
    private final SafePackageManager d_3;

    public f(
            @NotNull final Intent intent,
            @NotNull final Function1<? super IBinder, ? extends T> converter,
            @NotNull final String name) {
        this(new e(intent, name), converter, name,  new SafePackageManager());
    }

    @VisibleForTesting
    public f(
            @NotNull final e connection,
            @NotNull final Function1 converter,
            @NotNull final String name,
            @NotNull final SafePackageManager packageManager) {
        this.a = connection;
        this.b = converter;
        this.c = name;
        this.d_3 = packageManager;
    }

    /**
     * Fails early with k when the package manager finds no matching service, then with g when
     * binding yields no binder; only a non-null binder reaches the converter.
     */
    public final T a(@NotNull Context context) throws g {
        Intent bindIntent = a.b();
        IBinder binder = null;
        ResolveInfo resolveService = d_3.resolveService(context, bindIntent, 0);
        if (resolveService == null) {
            throw new k("could not resolve " + c + ALuwYLcNEMQ.MJOOcu);
        }
        try {
            // Any Throwable from a.a(context) or a.a() is swallowed and leaves binder null, so it
            // surfaces as the g below.
            if (a.a(context)) {
                binder = a.a();
            }
        } catch (Throwable th) {
        }
        if (binder == null) {
            throw new g("could not bind to " + c + ALuwYLcNEMQ.MJOOcu);
        }
        return b.invoke(binder);
    }

    public final void b(@NotNull Context context) {
        try {
            a.b(context);
        } catch (Throwable th) {
        }
    }
}
