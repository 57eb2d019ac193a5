/*
 * Data binding for the premium table content view, built in the same way as the other premium
 * content binding. mapBindings fills a 13-slot array, and the private constructor casts slots 0 to
 * 10 into the superclass's fields. It then clears their tags and registers on the root. With
 * nothing bound, mDirtyFlags is the only state: invalidateAll sets it to 1 and executeBindings
 * resets it to 0.
 */
package com.zalrotra.senseflipclockweather.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class PurchasesPremiumTableContentViewBindingImpl extends PurchasesPremiumTableContentViewBinding {

    // view ids that are bound without a tag, mapped to their binding index
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        // Index 12 is the highest used, so the array length of 13 passed to mapBindings below is
        // the smallest that fits.
        viewIndexMap.put(2131363515, 11);
        viewIndexMap.put(2131363523, 12);
    }

    /**
     * Starts at -1, with all bits set, so hasPendingBindings already reports true before
     * invalidateAll runs.
     */
    public long mDirtyFlags = -1L;

    public PurchasesPremiumTableContentViewBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
        // roots[0] serves as the root; views that mapBindings cannot find leave null slots, so the
        // matching fields are null.
        this(bindingComponent, roots[0], ViewDataBinding.mapBindings(bindingComponent, roots, 13, null, viewIndexMap));
    }

    private PurchasesPremiumTableContentViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (android.widget.LinearLayout) bindings[7]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.LinearLayout) bindings[4]
                , (android.widget.ImageView) bindings[0]
                , (android.widget.ProgressBar) bindings[9]
                , (androidx.recyclerview.widget.RecyclerView) bindings[5]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[8]
                );
        // Clears the marker tags once each view is held in a field, so the tags are no longer
        // needed.
        this.actionLayout.setTag(null);
        this.headerIcon.setTag(null);
        this.optionsLayout.setTag(null);
        this.backgroundImage.setTag(null);
        this.progressBar.setTag(null);
        this.productList.setTag(null);
        this.descriptionText.setTag(null);
        this.subtitleText.setTag(null);
        this.footerText.setTag(null);
        this.titleText.setTag(null);
        this.statusText.setTag(null);
        // Attaches this binding to the root view so it can be retrieved from that view later.
        setRootTag(root);
        // Must follow all field assignments, since it requests the rebind that runs
        // executeBindings.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        // Keeps no variable and answers true for any id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, so no observed field change causes a rebind.
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        return;
    }
}
