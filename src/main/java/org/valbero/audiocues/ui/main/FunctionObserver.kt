/*
 * Wraps a lambda as a LiveData Observer that passes each possibly-null value to it. Equality and
 * hash code come from the wrapped function.
 */
package org.valbero.audiocues.ui.main

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver<Q>(private val function: (Q?) -> Unit): Observer<Q?>, FunctionAdapter {
    override fun onChanged(data: Q?) {
        function(data)
    }

    /**
     * Only an Observer that is also a FunctionAdapter can match; anything else returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter)
            return getFunctionDelegate() == other.getFunctionDelegate()

        return false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun getFunctionDelegate(): Function<*> = function
}
