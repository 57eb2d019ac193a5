/*
 * Fragment base that wraps the host context in a Hilt FragmentContextWrapper and injects
 * dependencies on attach. Both onAttach overloads create the wrapper before injecting, getContext
 * and layout inflation hand out wrapped contexts, and the injected flag limits injection to one
 * pass.
 */
package com.zalrotra.tomorrow.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.zalrotra.common.weather.forecast.BaseForecastFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_FragmentTomorrowForecast extends BaseForecastFragment {
    public ViewComponentManager.FragmentContextWrapper contextWrapper;

    public boolean contextFixed;

    public boolean injected = false;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ViewComponentManager.FragmentContextWrapper wrapper = contextWrapper;
        Preconditions.a(wrapper == null
                        || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    @Override
    public final Context getContext() {
        // Returns null while detached unless contextFixed, read from FragmentGetContextFix, is
        // true; otherwise the wrapper is returned, created on demand.
        if (super.getContext() == null && !contextFixed) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Inflated views get their own wrapper around the inflater's context, tied to this
        // fragment and separate from contextWrapper.
        return inflater.cloneInContext(new ViewComponentManager.FragmentContextWrapper(inflater, this));
    }

    public final void ensureContextWrapper() {
        // Built once; contextFixed is set at the same moment from the context returned by
        // super.getContext().
        if (contextWrapper == null) {
            Context context = super.getContext();
            contextWrapper = new ViewComponentManager.FragmentContextWrapper(context, this);
            contextFixed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }


    @Override
    public final void inject() {
        // The injected flag means only the first of the attach calls performs injection.
        if (!injected) {
            injected = true;
            ((FragmentTomorrowForecast_GeneratedInjector) generatedComponent()).injectFragmentTomorrowForecast((FragmentTomorrowForecast) this);
        }
    }
}
