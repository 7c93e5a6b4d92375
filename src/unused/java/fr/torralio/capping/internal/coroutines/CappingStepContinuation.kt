/*
 * Carries the saved fields of a suspended stayTuned call and, on resume, stores the result and
 * passes itself back into stayTuned.
 */
package fr.torralio.capping.internal.coroutines

import fr.torralio.capping.internal.CappingManagerImpl
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CappingStepContinuation(
    private val manager: CappingManagerImpl,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var savedManager: CappingManagerImpl? = null
    var startTime: Long = 0
    var endTime: Long = 0
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // ORs in the sign bit, keeping the lower label bits intact.
        this.label = this.label or Integer.MIN_VALUE
        return manager.stayTuned(this)
    }
}
