package fr.torralio.capping.internal.coroutines

import fr.torralio.capping.internal.CappingManagerImpl
import fr.torralio.capping.internal.State
import kotlinx.coroutines.delay

/**
 * Waits delayMs, then calls stayTuned. If the state is no longer StayTuned, the mismatch is only
 * logged, and stayTuned still runs.
 */
internal suspend fun CappingManagerImpl.StayTunedStateCoroutine(delayMs: Long, state: State) {
    // Wait
    delay(delayMs)

    // Verify if we are still in the same state after delay
    if (getState() !is State.StayTuned) {
        val e = IllegalStateException("Error - Current state (${getState()}) is different from the state of the coroutine ($state)")
        logException(e)
        log("Error - Current state (${getState()}) is different from the state of the coroutine ($state)")
    }

    // Stay tuned
    stayTuned()
}
