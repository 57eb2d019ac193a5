/*
 * Base for an injected dialog fragment: it builds its component lazily, wraps the fragment's
 * context and layout inflater, and injects the subclass on attach. Either onAttach overload first
 * builds the context wrapper. It then casts the component to the dialog's injector and injects
 * this instance, and the injected flag limits that to a single time. getContext returns the
 * wrapper rather than the parent's context.
 */
package com.zalrotra.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_AdAppExitDialog extends DialogFragment implements GeneratedComponentManagerHolder {
    /**
     * Built from the parent context on first need and reused after that; onAttach(Activity) checks
     * it to detect attachment to a different activity.
     */
    public ViewComponentManager.FragmentContextWrapper contextWrapper;
    public boolean contextFixApplied;
    /**
     * Volatile so that the unsynchronized first null check in generatedComponent sees a fully
     * published manager.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    /**
     * Does nothing once a wrapper exists, so repeated calls from getContext and onAttach keep the
     * first wrapper.
     */
    public final void initializeContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
            contextFixApplied = FragmentGetContextFix.a(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking so the component manager is created only once
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // When there is no parent context and contextFixApplied is false, it returns null and
        // builds no wrapper.
        if (super.getContext() == null && !contextFixApplied) {
            return null;
        }
        initializeContextWrapper();
        return contextWrapper;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.b(
                this,
                super.getDefaultViewModelProviderFactory()
        );
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ViewComponentManager.FragmentContextWrapper wrapperLocal = contextWrapper;
        // Passes on the first attach, when no wrapper exists yet. On a later attach it compares a
        // value taken from the stored wrapper with the new activity and fails with the message
        // below if they differ.
        Preconditions.a(
                wrapperLocal == null || FragmentComponentManager.b(wrapperLocal) == activity,
                "onAttach called multiple times with different Context! " +
                        "Hilt Fragments should not be retained."
        );
        initializeContextWrapper();
        if (!injected) {
            injected = true;
            ((AdAppExitDialog_GeneratedInjector) generatedComponent()).injectAdAppExitDialog((AdAppExitDialog) this);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initializeContextWrapper();
        if (!injected) {
            injected = true;
            ((AdAppExitDialog_GeneratedInjector) generatedComponent()).injectAdAppExitDialog((AdAppExitDialog) this);
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The clone inflates views against a FragmentContextWrapper tied to this fragment instead
        // of the inflater's original context.
        return inflater.cloneInContext(new ViewComponentManager.FragmentContextWrapper(inflater, this));
    }
}
