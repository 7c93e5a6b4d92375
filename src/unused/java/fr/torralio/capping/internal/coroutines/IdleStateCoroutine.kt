package fr.torralio.capping.internal.coroutines

import fr.torralio.capping.internal.CappingManagerImpl
import fr.torralio.capping.internal.State
import kotlinx.coroutines.delay

/**
 * Waits delayMs, then calls hello(false). If the state is no longer Idle, the mismatch is only
 * logged, and hello still runs.
 */
internal suspend fun CappingManagerImpl.IdleStateCoroutine(delayMs: Long, state: State) {
    // Start delay
    delay(delayMs)

    // Verify if we are still in the same state after delay
    if (getState() !is State.Idle) {
        val e = IllegalStateException("Error - Current state (${getState()}) is different from the state of the coroutine ($state)")
        logException(e)
        log("Error - Current state (${getState()}) is different from the state of the coroutine ($state)")
    }

    // Hello
    hello(false)
}
