package com.zalrotra.domain.base

import android.view.View
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** The views of [fragment]'s current view, bound by [bind] on each read (the view may be recreated). */
class FragmentViewBindingDelegate<T>(
    private val fragment: Fragment,
    private val bind: (View) -> T
) : ReadOnlyProperty<Fragment, T> {
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T = bind(fragment.requireView())
}
