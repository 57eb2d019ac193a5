/*
 * Undoes a registration on close, with the branch chosen by actionType. owner and argument must
 * have the types that branch casts to. Type 0 takes the view's entry out of the observer's map and
 * passes each removed action to observer.a. Type 1 and every other value remove the function from
 * a collection on the collector or model.
 */
package app.callbacks

import android.view.View
import com.yandex.div.core.Disposable
import com.yandex.div.core.view2.SightActionIsEnabledObserver
import com.yandex.div.core.view2.errors.ErrorCollector
import com.yandex.div.core.view2.errors.ErrorModel
import com.yandex.div2.DivSightAction

@Suppress("UNCHECKED_CAST")
class DisposableAction(
    val actionType: Int,
    val owner: Any,
    val argument: Any
) : Disposable {

    override fun close() {
        when (actionType) {

            0 -> {
                val observer = owner as SightActionIsEnabledObserver
                val view = argument as View
                // If the view had no entry, the loop runs over an empty set.
                val actions = (observer.c as MutableMap<View, Any?>).remove(view) as Set<DivSightAction>?
                    ?: emptySet()
                for (action in actions) {
                    observer.a(action)
                }
            }

            1 -> {
                val collector = owner as ErrorCollector
                (collector.a as MutableCollection<Any>).remove(argument as Function2<*, *, *>)
            }

            else -> {
                val model = owner as ErrorModel
                (model.b as MutableCollection<Any>).remove(argument as Function1<*, *>)
            }

        }
    }

}
